/*
 * Layers a local cache over an optional parent cache. Reads fall back to the parent only when the
 * local cache misses. Every write, invalidation, size, statistic and clean-up touches the local
 * cache alone, so a package never changes its parent's entries.
 */
package io.toro.martini.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

final class HierarchicalCache<K, V> implements Cache<K, V> {

    private final Cache<K, V> delegate;

    private final Cache<K, V> parentCache;

    public HierarchicalCache(Cache<K, V> delegate, Cache<K, V> parentCache) {
        this.delegate = Objects.requireNonNull(delegate, "delegate cache is null");
        // May be null, in which case the cache behaves like the delegate alone.
        this.parentCache = parentCache;
    }

    @Override
    public V getIfPresent(Object key) {
        V retVal = this.delegate.getIfPresent(key);
        if (retVal == null && this.parentCache != null) {
            retVal = this.parentCache.getIfPresent(key);
        }
        return retVal;
    }

    @Override
    public V get(K key, Function<? super K, ? extends V> mappingFunction) {
        // The parent is not consulted here, so a key held only by the parent is loaded through
        // mappingFunction and stored locally.
        return this.delegate.get(key, mappingFunction);
    }

    @Override
    public Map<K, V> getAllPresent(Iterable<?> keys) {
        // Local hits win because only keys missing locally are asked of the parent. For keys a and
        // b, with a held locally and both held by the parent, a comes from the local cache and b
        // from the parent.
        Map<K, V> retVal = new HashMap<>(this.delegate.getAllPresent(keys));
        Set<Object> remainingKeys = new HashSet<>();
        for (Object key : keys) {
            if (!retVal.containsKey(key)) {
                remainingKeys.add(key);
            }
        }
        if (this.parentCache != null) {
            retVal.putAll(this.parentCache.getAllPresent(remainingKeys));
        }
        return retVal;
    }

    @Override
    public void put(K key, V value) {
        this.delegate.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        this.delegate.putAll(map);
    }

    @Override
    public void invalidate(Object key) {
        this.delegate.invalidate(key);
    }

    @Override
    public void invalidateAll(Iterable<?> keys) {
        this.delegate.invalidateAll(keys);
    }

    @Override
    public void invalidateAll() {
        this.delegate.invalidateAll();
    }

    @Override
    public long estimatedSize() {
        return this.delegate.estimatedSize();
    }

    @Override
    public CacheStats stats() {
        return this.delegate.stats();
    }

    @Override
    public void cleanUp() {
        this.delegate.cleanUp();
    }
}
