/*
 * Hit, miss and eviction counters copied from a cache at one moment.
 */
package io.toro.martini.cache;

public record CacheStats(long hitCount, long missCount, long evictionCount) {

}
