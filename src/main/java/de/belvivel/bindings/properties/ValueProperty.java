package de.belvivel.bindings.properties;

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
        if (subject == null) {
            // Seeded with the current value, so a new subscriber receives it at once.
            subject = BehaviorSubject.create(value);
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
        // Before the first observe() there is nobody to notify.
        if (subject != null) {
            subject.onNext(value);
        }
    }

    private BehaviorSubject<T> subject;

}
