/*
 * Creates one CacheManagerComponent per package. Every component shares the single non-null
 * provider given at construction, so each package's manager is built by the same rules.
 */
package io.toro.martini.ipackage;

import io.toro.martini.cache.CacheManagerProvider;

import java.util.Objects;

final class CacheManagerComponentFactory implements PackageComponentFactory<CacheManagerComponent> {

    private final CacheManagerProvider cacheManagerProvider;

    CacheManagerComponentFactory(CacheManagerProvider cacheManagerProvider) {
        this.cacheManagerProvider = Objects.requireNonNull(cacheManagerProvider, "cacheManagerProvider is null");
    }

    @Override
    public CacheManagerComponent createComponent(MartiniPackage packageContext) {
        return new CacheManagerComponent(packageContext, this.cacheManagerProvider);
    }
}
