/*
 * Base for package components: start() runs the subclass's startInternal and, when that throws a
 * PackageComponentException or a RuntimeException, calls internalRollback before rethrowing the
 * same exception; stop() delegates to stopInternal.
 */
package io.toro.martini.ipackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.toro.martini.ipackage.exception.PackageComponentException;

import java.util.Objects;

public abstract class PackageComponent {

    /**
     * Uses getClass(), so the logger is named after the concrete subclass.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final MartiniPackage martiniPackage;

    private final String name;

    protected PackageComponent(MartiniPackage martiniPackage, String name) {
        this.martiniPackage = Objects.requireNonNull(martiniPackage, "martiniPackage is null");
        this.name = Objects.requireNonNull(name, "name is null");
    }

    public MartiniPackage getMartiniPackage() {
        return this.martiniPackage;
    }

    public String getName() {
        return this.name;
    }

    public void start() throws PackageComponentException {
        try {
            startInternal();
        } catch (PackageComponentException | RuntimeException e) {
            internalRollback();
            throw e;
        }
    }

    public void stop() {
        stopInternal();
    }

    protected abstract void startInternal() throws PackageComponentException;

    protected abstract void stopInternal();

    protected abstract void internalRollback();

}
