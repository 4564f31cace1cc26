/*
 * Makes one component bound to a package; MartiniPackage.start then starts it.
 */
package io.toro.martini.ipackage;

interface PackageComponentFactory<T extends PackageComponent> {

    T createComponent(MartiniPackage martiniPackage);

}
