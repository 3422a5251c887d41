package de.belvivel.bindings.properties;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Basic implementation of {@link IProperty}.
 * @param <T> The type of the property.
 */
public class ValueProperty<T> extends Property<T> {

    private T value;

    ValueProperty() {
        this.value = null;
    }

    ValueProperty(T initialValue) {
        this.value = initialValue;
    }

    //region IReadableProperty members

    @Override
    public T get() {
        return value;
    }

    @Override
    public Observable<T> observe() {
        // The subject is held weakly and can be collected once nothing references it. A fresh one
        // is then made on the next call.
        BehaviorSubject<T> subject = weakSubject != null ? weakSubject.get() : null;
        if (subject == null) {
            // Seeded with the current value, so a new subscriber receives it at once.
            subject = BehaviorSubject.create(value);
            weakSubject = new WeakReference<>(subject);
        }
        return subject.asObservable();
    }

    //endregion

    //region IProperty members

    @Override
    public void set(T value) {
        this.value = value;
        notifyChanged();
    }

    //endregion

    public void notifyChanged() {
        // With no live subject there is nobody to notify, and nothing happens.
        BehaviorSubject<T> subject = weakSubject != null ? weakSubject.get() : null;
        if (subject != null) {
            subject.onNext(value);
        }
    }

    private WeakReference<BehaviorSubject<T>> weakSubject;

}
