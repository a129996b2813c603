package org.lorvenix.core.api.creational.factorymethod;

/**
 * Factory method: creates an object of type T.
 */
public interface IFactoryMethod<T> {

    T create();

}
