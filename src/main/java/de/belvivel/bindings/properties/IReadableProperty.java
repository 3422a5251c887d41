/*
 * Read side of a property: current value through get, changes through observe.
 */
package de.belvivel.bindings.properties;

import rx.Observable;

public interface IReadableProperty<T> {
    T get();
    Observable<T> observe();
}
