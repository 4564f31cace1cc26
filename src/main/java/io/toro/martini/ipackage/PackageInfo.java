/*
 * Holds a package's home directory; a null home fails MartiniPackage construction here.
 */
package io.toro.martini.ipackage;

import java.io.File;
import java.util.Objects;

public final class PackageInfo {

    private final File home;

    PackageInfo(File home) {
        this.home = Objects.requireNonNull(home, "home is null");
    }

    public File getHome() {
        return this.home;
    }

}
