package io.toro.martini.ipackage;

// A service that a started package offers, registered and looked up by its class.
public interface Feature {

}
