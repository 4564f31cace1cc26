/*
 * Package lifecycle component that creates a package's cache manager on start and publishes it as
 * a CacheManagerFeature. On stop or rollback it withdraws the feature and closes the manager.
 */
package io.toro.martini.ipackage;

import com.google.common.annotations.VisibleForTesting;

import io.toro.martini.cache.CacheManager;
import io.toro.martini.cache.CacheManagerFeature;
import io.toro.martini.cache.CacheManagerProvider;
import io.toro.martini.ipackage.exception.PackageComponentException;

final class CacheManagerComponent extends PackageComponent {

    private static final String COMPONENT_NAME = "Cache Manager Component";

    private final CacheManagerProvider cacheManagerProvider;

    private CacheManager cacheManager;


    CacheManagerComponent(MartiniPackage martiniPackage,
                          CacheManagerProvider cacheManagerProvider) {
        super(martiniPackage, COMPONENT_NAME);
        this.cacheManagerProvider = cacheManagerProvider;
    }

    @VisibleForTesting
    CacheManager getCacheManager() {
        return this.cacheManager;
    }

    @Override
    protected void startInternal() throws PackageComponentException {
        MartiniPackage martiniPackage = this.getMartiniPackage();
        try {
            // Any Throwable from the provider is wrapped, so start fails and the feature is never
            // added.
            this.cacheManager = cacheManagerProvider.provide(martiniPackage);
        } catch (Throwable e) {
            throw new PackageComponentException("Failed to create the cache manager for '" + martiniPackage + "' Martini package", e, this);
        }
        getMartiniPackage().addFeature(new CacheManagerFeature(martiniPackage, this.cacheManager));
    }

    @Override
    protected void stopInternal() {
        try {
            // The feature is removed before closing so that no caller reaches a closed manager
            // through it. The null check and the reset make a second stop, or a rollback after a
            // failed first start, skip the close.
            getMartiniPackage().removeFeature(CacheManagerFeature.class);
            if (this.cacheManager != null) {
                this.cacheManager.close();
                this.cacheManager = null;
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so stopping the package carries on.
            logger.warn("There was a problem in stopping Cache Manager Feature. Memory leak may occur", e);
        }
    }

    @Override
    protected void internalRollback() {
        this.stopInternal();
    }

}
