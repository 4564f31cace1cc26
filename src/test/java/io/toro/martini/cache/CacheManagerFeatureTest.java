/*
 * Tests drive CacheManagerFeature through real packages built under a JUnit temp directory:
 * createPackage makes the home and its conf folder and writes caches.conf when text is given, and
 * startPackage also starts it. They cover reads and writes with stats and size bounds, millisecond
 * expiry, a package without caches, read-through from parents, stop, and a malformed file.
 */
package io.toro.martini.cache;

import com.typesafe.config.ConfigException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.toro.martini.ipackage.MartiniPackage;
import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.ipackage.exception.PackageComponentException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

final class CacheManagerFeatureTest {

    @TempDir
    Path packages;

    private MartiniPackage createPackage(String name, String cachesConf, MartiniPackage... parents) throws Exception {
        Path home = this.packages.resolve(name);
        Files.createDirectories(home.resolve("conf"));
        // With null no caches file is written, giving a package without caches.
        if (cachesConf != null) {
            Files.writeString(home.resolve("conf/caches.conf"), cachesConf);
        }
        return new MartiniPackage(name, home.toFile(), getClass().getClassLoader(), List.of(parents));
    }

    private MartiniPackage startPackage(String name, String cachesConf, MartiniPackage... parents) throws Exception {
        MartiniPackage martiniPackage = createPackage(name, cachesConf, parents);
        martiniPackage.start();
        return martiniPackage;
    }

    @Test
    void startedPackageReadsAndWritesItsCaches() throws Exception {
        // users has no settings, so it is unbounded; small may hold at most 2 entries.
        CacheManagerFeature feature = startPackage("core", "users {}\nsmall { heap = 2 }").getFeature(CacheManagerFeature.class);
        feature.put("users", "a", 1);
        feature.putAll("users", Map.of("b", 2, "c", 3));
        assertEquals(1, feature.<Integer>getIfPresent("users", "a"));
        assertEquals(Map.of("a", 1, "b", 2), feature.getAllPresent("users", List.of("a", "b", "x")));
        assertEquals(4, feature.<Integer>get("users", "d", key -> 4));
        assertEquals(0, feature.<Integer>get("users", "x", 0));
        feature.invalidate("users", "a");
        feature.invalidateAll("users", List.of("b"));
        assertEquals(Map.of("c", 3, "d", 4), feature.getAllPresent("users", List.of("a", "b", "c", "d")));
        // Hits: a, then a and b, then c and d, giving 5; misses: x, d before computing, x with a
        // default, then a and b, also 5. Puts and invalidations count as neither.
        assertEquals(new CacheStats(5, 5, 0), feature.stats("users"));
        feature.invalidateAll("users");
        // cleanUp settles pending maintenance so the size read next is exact.
        feature.cleanUp("users");
        assertEquals(0, feature.estimatedSize("users"));

        feature.putAll("small", Map.of(1, "a", 2, "b", 3, "c"));
        // Three entries against a bound of 2: after cleanUp one has been evicted, leaving 2.
        feature.cleanUp("small");
        assertEquals(2, feature.estimatedSize("small"));
        assertEquals(1, feature.stats("small").evictionCount());
    }

    @Test
    void expiryDurationsWithoutUnitAreMilliseconds() throws Exception {
        // Unitless 1 means 1 ms, so the 50 ms sleep outlasts both expiries.
        CacheManagerFeature feature = startPackage("core", "written { expireAfterWrite = 1 }\nread { expireAfterAccess = 1 }")
                .getFeature(CacheManagerFeature.class);
        feature.put("written", "k", "v");
        feature.put("read", "k", "v");
        Thread.sleep(50);
        // Expired entries are not returned even though no cleanUp was called.
        assertNull(feature.getIfPresent("written", "k"));
        assertNull(feature.getIfPresent("read", "k"));
    }

    @Test
    void packageWithoutCachesFileHasNoCaches() throws Exception {
        CacheManagerFeature feature = startPackage("bare", null).getFeature(CacheManagerFeature.class);
        // The feature still exists, but every cache name is unknown.
        assertThrows(IllegalArgumentException.class, () -> feature.getIfPresent("users", "a"));
    }

    @Test
    void childReadsThroughToStartedParents() throws Exception {
        MartiniPackage core = startPackage("core", "shared {}\ncoreOnly {}");
        // idle is created but never started, so it offers no feature.
        MartiniPackage idle = createPackage("idle", "idleOnly {}");
        CacheManagerFeature parent = core.getFeature(CacheManagerFeature.class);
        CacheManagerFeature child = startPackage("orders", "shared {}", core, idle).getFeature(CacheManagerFeature.class);
        parent.putAll("shared", Map.of("k", "parent", "p", "parent"));
        parent.put("coreOnly", "k", "parent");
        child.put("shared", "k", "child");

        // The child's own shared entry wins over the parent's.
        assertEquals("child", child.getIfPresent("shared", "k"));
        // A miss in the child's shared cache falls through to the parent's.
        assertEquals("parent", child.getIfPresent("shared", "p"));
        assertEquals(Map.of("k", "child", "p", "parent"), child.getAllPresent("shared", List.of("k", "p")));
        // The child declares no coreOnly, so the read goes to the parent.
        assertEquals("parent", child.get("coreOnly", "k", "none"));
        // Writes through the child stay in the child's cache.
        assertEquals("parent", parent.getIfPresent("shared", "k"));
        // Writing to a cache the child doesn't declare is rejected.
        assertThrows(IllegalStateException.class, () -> child.put("coreOnly", "x", "y"));
        // The unstarted parent is skipped, giving null instead of an error.
        assertNull(child.getIfPresent("idleOnly", "k"));
    }

    @Test
    void stopRemovesFeatureAndClosesCacheManager() throws Exception {
        MartiniPackage martiniPackage = startPackage("core", "users {}");
        CacheManagerFeature feature = martiniPackage.getFeature(CacheManagerFeature.class);
        feature.put("users", "a", 1);
        // The feature refuses close; its lifecycle goes through the package's stop().
        assertThrows(UnsupportedOperationException.class, feature::close);

        martiniPackage.stop();
        assertThrows(FeatureNotSupported.class, () -> martiniPackage.getFeature(CacheManagerFeature.class));
        // The old reference still answers, but its cache has been emptied.
        assertNull(feature.getIfPresent("users", "a"));
    }

    @Test
    void malformedCachesFileFailsStart() throws Exception {
        MartiniPackage martiniPackage = createPackage("broken", "users {");
        PackageComponentException e = assertThrows(PackageComponentException.class, martiniPackage::start);
        // The wrapping exception's message names the failing package and its cause is the config
        // parse error.
        assertTrue(e.getMessage().contains("broken"));
        assertInstanceOf(ConfigException.class, e.getCause());
        // A failed start leaves no feature registered.
        assertThrows(FeatureNotSupported.class, () -> martiniPackage.getFeature(CacheManagerFeature.class));
    }

}
