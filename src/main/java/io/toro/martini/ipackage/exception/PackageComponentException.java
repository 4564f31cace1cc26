/*
 * Checked failure carrying a cause and the component involved; the component field is transient,
 * so serialization drops it.
 */
package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageComponent;

public final class PackageComponentException extends Exception {

    private final transient PackageComponent component;

    public PackageComponentException(String message, Throwable cause, PackageComponent component) {
        super(message, cause);
        this.component = component;
    }

    public PackageComponent getComponent() {
        return this.component;
    }

}
