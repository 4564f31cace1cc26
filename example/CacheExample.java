/*
 * Builds a parent package and a child package that lists it as parent, starts both, writes an
 * entry through the parent and reads caches through the child, printing values, sizes and stats
 * before stopping both. The first argument is the directory holding both package homes.
 */
import io.toro.martini.cache.CacheManagerFeature;
import io.toro.martini.ipackage.MartiniPackage;

import java.io.File;
import java.util.List;

// Starts two packages, core and its child orders, and uses their caches.
public final class CacheExample {

    public static void main(String[] args) throws Exception {
        ClassLoader classLoader = CacheExample.class.getClassLoader();
        MartiniPackage core = new MartiniPackage("core", new File(args[0], "core"), classLoader, List.of());
        MartiniPackage orders = new MartiniPackage("orders", new File(args[0], "orders"), classLoader, List.of(core));
        // The parent is started first; the tests only show reads reaching parents that were
        // already started.
        core.start();
        orders.start();

        CacheManagerFeature coreCaches = core.getFeature(CacheManagerFeature.class);
        CacheManagerFeature orderCaches = orders.getFeature(CacheManagerFeature.class);
        coreCaches.put("currencies", "EUR", "Euro");
        System.out.println("EUR through orders: " + orderCaches.getIfPresent("currencies", "EUR"));
        System.out.println("USD through orders: " + orderCaches.get("currencies", "USD", "unknown"));
        for (int id = 1; id <= 3; id++) {
            // On a miss the function computes and caches the value, so ids 1 to 3 each count one
            // miss.
            System.out.println("order " + id + ": " + orderCaches.get("orders", id, key -> "order #" + key));
        }
        orderCaches.cleanUp("orders");
        System.out.println("orders cached: " + orderCaches.estimatedSize("orders"));
        System.out.println("orders stats: " + orderCaches.stats("orders"));
        System.out.println("currencies stats: " + coreCaches.stats("currencies"));

        orders.stop();
        core.stop();
    }

}
