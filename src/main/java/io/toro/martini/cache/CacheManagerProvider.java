package io.toro.martini.cache;

import io.toro.martini.ipackage.MartiniPackage;

/**
 * A factory class that creates a cache manager instance for the given Martini package context.
 */
@FunctionalInterface
public interface CacheManagerProvider {

    /**
     * Creates a cache manager for the given package context.
     *
     * @param context Martini Package context
     * @return cache manager for the given package context.
     * @throws Throwable the cache manager couldn't be created. The processing should be failed!
     */
    CacheManager provide(MartiniPackage context) throws Throwable;

}
