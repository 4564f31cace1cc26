/*
 * Every method forwards one-for-one to the wrapped Caffeine cache; the class-wide unchecked
 * suppression covers the casts that let Object keys and wildcard iterables reach Caffeine's
 * K-typed methods.
 */
package io.toro.martini.cache;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

// Adapts a Caffeine cache to the module's Cache.
@SuppressWarnings("unchecked")
final class CaffeineCache<K, V> implements Cache<K, V> {

    private final com.github.benmanes.caffeine.cache.Cache<K, V> cache;

    CaffeineCache(com.github.benmanes.caffeine.cache.Cache<K, V> cache) {
        this.cache = Objects.requireNonNull(cache, "cache is null");
    }

    @Override
    public V getIfPresent(Object key) {
        // The cast is unchecked, so a key of another type is passed through unchanged and simply
        // misses.
        return this.cache.getIfPresent((K) key);
    }

    @Override
    public V get(K key, Function<? super K, ? extends V> mappingFunction) {
        // Caffeine runs the function only on a miss and stores its non-null result.
        return this.cache.get(key, mappingFunction);
    }

    @Override
    public Map<K, V> getAllPresent(Iterable<?> keys) {
        return this.cache.getAllPresent((Iterable<K>) keys);
    }

    @Override
    public void put(K key, V value) {
        this.cache.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        this.cache.putAll(map);
    }

    @Override
    public void invalidate(Object key) {
        this.cache.invalidate((K) key);
    }

    @Override
    public void invalidateAll(Iterable<?> keys) {
        this.cache.invalidateAll((Iterable<K>) keys);
    }

    @Override
    public void invalidateAll() {
        this.cache.invalidateAll();
    }

    @Override
    public long estimatedSize() {
        return this.cache.estimatedSize();
    }

    @Override
    public CacheStats stats() {
        com.github.benmanes.caffeine.cache.stats.CacheStats stats = this.cache.stats();
        // Only three counters are carried over; they stay zero unless the Caffeine cache was built
        // with stats recording.
        return new CacheStats(stats.hitCount(), stats.missCount(), stats.evictionCount());
    }

    @Override
    public void cleanUp() {
        // Runs pending maintenance such as size eviction, after which estimatedSize reflects it.
        this.cache.cleanUp();
    }

}
