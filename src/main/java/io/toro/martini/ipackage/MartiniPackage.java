/*
 * A named package with a home directory, class loader and parent list, whose start() builds
 * components from a factory list, here only the cache manager, and whose stop() tears them down.
 * Components start in list order and are recorded only once started; features sit in a map keyed
 * by class, which getFeature reads, throwing FeatureNotSupported when nothing is there.
 */
package io.toro.martini.ipackage;

import io.toro.martini.cache.DefaultCacheManagerProvider;
import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.ipackage.exception.PackageComponentException;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class MartiniPackage {

    private final String name;

    private final PackageInfo info;

    private final ClassLoader classLoader;

    private final List<MartiniPackage> parentPackages;

    /**
     * Keyed by each feature's runtime class, so getFeature must be given that exact class; asking
     * by a supertype or interface finds nothing.
     */
    private final Map<Class<?>, Feature> features = new ConcurrentHashMap<>();

    private final List<PackageComponent> components = new ArrayList<>();

    public MartiniPackage(String name, File home, ClassLoader classLoader, List<MartiniPackage> parentPackages) {
        this.name = Objects.requireNonNull(name, "name is null");
        this.info = new PackageInfo(home);
        this.classLoader = Objects.requireNonNull(classLoader, "classLoader is null");
        // List.copyOf gives an unmodifiable list and rejects null entries.
        this.parentPackages = List.copyOf(parentPackages);
    }

    // Creates and starts the package's components; stops those already started when one fails.
    public void start() throws PackageComponentException {
        // The caches file path is relative; how it is resolved is up to the provider.
        List<PackageComponentFactory<?>> factories = List.of(
                new CacheManagerComponentFactory(new DefaultCacheManagerProvider(Paths.get("conf", "caches.conf"))));
        for (PackageComponentFactory<?> factory : factories) {
            PackageComponent component = factory.createComponent(this);
            try {
                component.start();
            } catch (PackageComponentException e) {
                // The failing component is not yet in the list, so stop() only reaches earlier
                // ones; the component's own start has already rolled itself back.
                stop();
                throw e;
            }
            this.components.add(component);
        }
    }

    public void stop() {
        // Stops in reverse start order; removing each as it goes leaves the list empty, so calling
        // stop() twice does nothing.
        for (int i = this.components.size() - 1; i >= 0; i--) {
            this.components.remove(i).stop();
        }
    }

    public String getName() {
        return this.name;
    }

    public PackageInfo getInfo() {
        return this.info;
    }

    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    public List<MartiniPackage> getParentPackages() {
        return this.parentPackages;
    }

    public void addFeature(Feature feature) {
        // A second feature of the same class replaces the first.
        this.features.put(feature.getClass(), feature);
    }

    public void removeFeature(Class<? extends Feature> featureClass) {
        this.features.remove(featureClass);
    }

    public <T extends Feature> T getFeature(Class<T> featureClass) throws FeatureNotSupported {
        Feature feature = this.features.get(featureClass);
        if (feature == null) {
            throw new FeatureNotSupported("Package [" + this.name + "] has no " + featureClass.getSimpleName());
        }
        return featureClass.cast(feature);
    }

    @Override
    public String toString() {
        return this.name;
    }

}
