package de.belvivel.bindings.properties;

import de.belvivel.bindings.Binder;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds an values and notifies observers when it changes.
 * @param <T> The type of the property.
 */
public abstract class Property<T> implements IProperty<T> {

    /**
     * Binds observe() to target under key. Undo it with the returned subscription or with
     * Binder.i.unbind(key).
     */
    public Subscription bind(Object key, Action1<? super T> target) {
        return Binder.i.bind(key, observe(), target);
    }

    //region Factory

    public static <T> ValueProperty<T> create() {
        // The value starts as null.
        return new ValueProperty<>();
    }

    public static <T> ValueProperty<T> create(T initialValue) {
        return new ValueProperty<>(initialValue);
    }

    //endregion


    @SuppressWarnings("unchecked")
    public void setUnchecked(Object value) {
        set((T) value);
    }

}
