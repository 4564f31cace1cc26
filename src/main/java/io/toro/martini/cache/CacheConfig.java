/*
 * Immutable pair of a cache's parsed settings and named properties, assembled through the nested
 * Builder, whose property calls accumulate into a map that build copies.
 */
package io.toro.martini.cache;

import com.typesafe.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

// One cache's block of caches.conf, with the properties of the package that owns it.
final class CacheConfig {

    private final Config config;

    private final Map<String, Object> properties;

    private CacheConfig(Config config, Map<String, Object> properties) {
        // build() without a prior config(...) call fails here with a NullPointerException.
        this.config = Objects.requireNonNull(config, "config is null");
        // Map.copyOf makes the map unmodifiable and rejects null names or values, so a
        // property(...) given null fails only at build().
        this.properties = Map.copyOf(properties);
    }

    Config getConfig() {
        return this.config;
    }

    Map<String, Object> getProperties() {
        return this.properties;
    }

    static final class Builder {

        private final Map<String, Object> properties = new HashMap<>();

        private Config config;

        Builder config(Config config) {
            this.config = config;
            return this;
        }

        Builder property(String name, Object value) {
            this.properties.put(name, value);
            return this;
        }

        CacheConfig build() {
            return new CacheConfig(this.config, this.properties);
        }

    }

}
