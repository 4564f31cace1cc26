/*
 * Checked exception getFeature throws when no feature of the requested class exists.
 */
package io.toro.martini.ipackage.exception;

public final class FeatureNotSupported extends Exception {

    public FeatureNotSupported(String message) {
        super(message);
    }

}
