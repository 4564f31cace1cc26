package io.toro.martini.cache;

public interface CacheManager extends AutoCloseable {

    <K, V> Cache<K, V> getCache(String name);

    // The cache manager of a package that has no caches file.
    enum None implements CacheManager {

        INSTANCE;

        @Override
        public <K, V> Cache<K, V> getCache(String name) {
            // Same exception as an unknown name in DefaultCacheManager, so callers handle both
            // alike.
            throw new IllegalArgumentException("No cache named [" + name + "]");
        }

        @Override
        public void close() {
        }

    }

}
