/*
 * Combines a package's own cache manager with a parent's and hands out a HierarchicalCache for
 * each requested name. Throwables from either manager's getCache do not propagate. A failing local
 * lookup is replaced by a placeholder cache, and a failing parent lookup leaves the cache with no
 * fallback.
 */
package io.toro.martini.cache;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

final class HierarchicalCacheManager implements CacheManager {

    private final CacheManager delegate;

    private final CacheManager parentManager;

    public HierarchicalCacheManager(CacheManager delegate, CacheManager parentManager) {
        this.parentManager = parentManager;
        this.delegate = delegate;
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name) {
        // Starts as the placeholder so that a throwing delegate still gives a read path. Reads
        // return misses and can fall through to the parent, while writes throw
        // IllegalStateException.
        Cache<K, V> cache = IllegalStateCache.<K, V>getInstance();
        try {
            cache = delegate.<K, V>getCache(name);
        } catch (Throwable ignore) {}
        Cache<K, V> parentCache = null;
        try {
            parentCache = parentManager.<K, V>getCache(name);
        } catch (Throwable ignore) {}
        return new HierarchicalCache<>(cache, parentCache);
    }

    @Override
    public void close() throws Exception {
        // Only the local manager is closed; the parent manager is the one held by the parent
        // package's feature and stays open.
        this.delegate.close();
    }

    /**
     * Placeholder for a local cache that could not be obtained. getIfPresent returns null,
     * getAllPresent returns an empty map and estimatedSize returns 0. get, writes, invalidations,
     * stats and cleanUp throw IllegalStateException.
     */
    private static class IllegalStateCache<K, V> implements Cache<K, V> {

        private static IllegalStateCache instance;

        /**
         * One instance is shared by every K and V pair and is created on first use; it holds no
         * entries, so a single instance serves all types.
         */
        public static <K, V> IllegalStateCache<K, V> getInstance() {
            if (instance == null) {
                instance = new IllegalStateCache<K, V>();
            }
            return instance;
        }

        @Override
        public V getIfPresent(Object key) {
            return null;
        }

        @Override
        public V get(K key, Function<? super K, ? extends V> mappingFunction) {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public Map<K, V> getAllPresent(Iterable<?> keys) {
            return Collections.emptyMap();
        }

        @Override
        public void put(K key, V value) {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> map) {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public void invalidate(Object key) {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public void invalidateAll(Iterable<?> keys) {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public void invalidateAll() {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public long estimatedSize() {
            return 0;
        }

        @Override
        public CacheStats stats() {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }

        @Override
        public void cleanUp() {
            throw new IllegalStateException("Cache not initialzed properly. Check logs for more info");
        }
    }
}
