/*
 * Builds the cache manager for one package. It uses a configured manager when the package home
 * holds the caches configuration, then wraps the result once for each parent package whose cache
 * feature supplies a manager.
 */
package io.toro.martini.cache;

import io.toro.martini.ipackage.MartiniPackage;
import io.toro.martini.ipackage.exception.FeatureNotSupported;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public final class DefaultCacheManagerProvider implements CacheManagerProvider {

    private final Path cachesConf;

    public DefaultCacheManagerProvider(Path cachesConf) {
        this.cachesConf = Objects.requireNonNull(cachesConf, "cachesConf is null");
    }

    @Override
    public CacheManager provide(final MartiniPackage martiniPackage) {
        final Path packageHome = martiniPackage.getInfo().getHome().toPath();
        CacheManager cacheManager = CacheManager.None.INSTANCE;
        Path cacheLocation = packageHome.resolve(this.cachesConf);
        if (Files.exists(cacheLocation)) {
            DefaultCacheManager defaultCacheManager = new DefaultCacheManager(cacheLocation);
            // Each cache configuration gets the package's class loader and name added as
            // properties before it is used.
            defaultCacheManager.setConfigTransformer(config
                    -> new CacheConfig.Builder()
                    .config(config)
                    .property("classLoader", martiniPackage.getClassLoader())
                    .property("packageName", martiniPackage.getName())
                    .build());
            cacheManager = defaultCacheManager;
        }
        // Each parent wraps the result built so far, so parents P1 then P2 give
        // Hierarchical(Hierarchical(own, P1), P2), and lookups try own, then P1, then P2.
        for (MartiniPackage parentPackage : martiniPackage.getParentPackages()) {
            try {
                CacheManager parentCacheManager = parentPackage.getFeature(CacheManagerFeature.class).getCacheManager();
                if (parentCacheManager != null) {
                    cacheManager = new HierarchicalCacheManager(cacheManager, parentCacheManager);
                }
            } catch (FeatureNotSupported ignore) {
                // SKIP
            }
        }
        return cacheManager;
    }
}
