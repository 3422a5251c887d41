/*
 * Writable property: adds set on top of the readable get and observe.
 */
package de.belvivel.bindings.properties;

public interface IProperty<T> extends IReadableProperty<T> {

    void set(T value);

}
