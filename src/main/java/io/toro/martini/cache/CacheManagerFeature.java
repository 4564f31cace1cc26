/*
 * Exposes a package's cache manager as a package feature and adds shortcuts that take a cache
 * name. Each shortcut looks the cache up again through the wrapped manager's getCache and forwards
 * a single call to it. The class keeps no state beyond the owning package and the wrapped manager.
 * Closing is refused here; the package lifecycle closes the manager, and other packages reach it
 * through the package-private accessor.
 */
package io.toro.martini.cache;

import io.toro.martini.ipackage.Feature;
import io.toro.martini.ipackage.MartiniPackage;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class CacheManagerFeature implements Feature, CacheManager {

    private final MartiniPackage owningPackage;

    private final CacheManager cacheManager;

    public CacheManagerFeature(MartiniPackage owningPackage, CacheManager cacheManager) {
        this.owningPackage = Objects.requireNonNull(owningPackage, "owningPackage is null");
        this.cacheManager = Objects.requireNonNull(cacheManager, "cacheManager is null");
    }

    /**
     * The caller picks T and nothing checks it, so a stored value of another type shows up as a
     * ClassCastException where the caller uses it.
     */
    public <T> T getIfPresent(String cacheName, Object key) {
        return cacheManager.<Object, T>getCache(cacheName).getIfPresent(key);
    }

    public <K, V> Map<K, V> getAllPresent(String cacheName, Collection<?> keys) {
        return cacheManager.<K, V>getCache(cacheName).getAllPresent(keys);
    }

    public <T> T get(String cacheName, Object key, Function<Object, ? extends T> loader) {
        return this.cacheManager.<Object, T>getCache(cacheName).get(key, loader);
    }

    /**
     * Returns defaultValue when getIfPresent yields null and does not store it; for an absent key
     * with default 5, the result is 5 and the cache stays unchanged.
     */
    public <T> T get(String cacheName, Object key, T defaultValue) {
        Cache<Object, T> cache = this.cacheManager.getCache(cacheName);
        T value = cache.getIfPresent(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public void put(String cacheName, Object key, Object value) {
        this.cacheManager.getCache(cacheName).put(key, value);
    }

    public void putAll(String cacheName, Map<?, ?> entries) {
        this.cacheManager.getCache(cacheName).putAll(entries);
    }

    public void invalidate(String cacheName, Object key) {
        this.cacheManager.getCache(cacheName).invalidate(key);
    }

    public void invalidateAll(String cacheName) {
        this.cacheManager.getCache(cacheName).invalidateAll();
    }

    public void invalidateAll(String cacheName, Collection<?> keys) {
        this.cacheManager.getCache(cacheName).invalidateAll(keys);
    }

    public long estimatedSize(String cacheName) {
        return this.cacheManager.getCache(cacheName).estimatedSize();
    }

    public void cleanUp(String cacheName) {
        this.cacheManager.getCache(cacheName).cleanUp();
    }

    public CacheStats stats(String cacheName) {
        return this.cacheManager.getCache(cacheName).stats();
    }

    public final MartiniPackage getOwningPackage() {
        return this.owningPackage;
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name) {
        return this.cacheManager.<K, V>getCache(name);
    }

    @Override
    public void close() throws Exception {
        // Always throws, so code holding the feature cannot close the manager; the owning
        // component closes it on stop.
        throw new UnsupportedOperationException("The [" + this.toString() + "] feature cannot be stopped, it should be stopped via Martini package lifecycle.");
    }

    /**
     * Package-private so that DefaultCacheManagerProvider can fetch a parent package's manager and
     * chain it under a child.
     */
    CacheManager getCacheManager() {
        return this.cacheManager;
    }

}
