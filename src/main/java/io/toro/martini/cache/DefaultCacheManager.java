/*
 * The file is parsed and its substitutions resolved once, in the constructor; getCache checks the
 * name against the root keys, and computeIfAbsent keeps a single Cache per name. Each new cache's
 * block is first passed through configTransformer, and the resulting settings choose a Caffeine
 * size bound and expiry.
 */
package io.toro.martini.cache;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

// The caches declared in a caches file: each top-level key names a cache, built on its first use.
final class DefaultCacheManager implements CacheManager {

    private final Config config;

    private final Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();

    private Function<Config, CacheConfig> configTransformer = config -> new CacheConfig.Builder().config(config).build();

    DefaultCacheManager(Path cachesFile) {
        // A malformed file throws Typesafe Config's ConfigException here, so construction fails.
        this.config = ConfigFactory.parseFile(cachesFile.toFile()).resolve();
    }

    /**
     * Caches already built keep the settings of the transformer in force when they were created.
     */
    void setConfigTransformer(Function<Config, CacheConfig> configTransformer) {
        this.configTransformer = Objects.requireNonNull(configTransformer, "configTransformer is null");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name) {
        if (!this.config.root().containsKey(name)) {
            throw new IllegalArgumentException("No cache named [" + name + "]");
        }
        return (Cache<K, V>) this.caches.computeIfAbsent(name, this::createCache);
    }

    private Cache<Object, Object> createCache(String name) {
        ConfigObject block = (ConfigObject) this.config.root().get(name);
        Config settings = this.configTransformer.apply(block.toConfig()).getConfig();
        // recordStats is what makes stats() report non-zero counts.
        Caffeine<Object, Object> builder = Caffeine.newBuilder().recordStats();
        if (settings.hasPath("heap")) {
            builder.maximumSize(settings.getLong("heap"));
        }
        if (settings.hasPath("expireAfterWrite")) {
            // getDuration reads a bare number as milliseconds, so expireAfterWrite = 1 means 1 ms.
            builder.expireAfterWrite(settings.getDuration("expireAfterWrite"));
        }
        if (settings.hasPath("expireAfterAccess")) {
            builder.expireAfterAccess(settings.getDuration("expireAfterAccess"));
        }
        return new CaffeineCache<>(builder.build());
    }

    @Override
    public void close() {
        // Only forgets built caches; a later getCache for a declared name builds a new, empty one.
        this.caches.clear();
    }

}
