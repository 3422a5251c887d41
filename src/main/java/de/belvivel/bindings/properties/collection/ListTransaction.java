package de.belvivel.bindings.properties.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Queues changes to a ListProperty; commit applies them in order and notifies once.
 */
public final class ListTransaction<T> {

    private final ListProperty<T> target;
    private final List<ICollectionOperation<T>> operations = new ArrayList<>();

    ListTransaction(ListProperty<T> target) {
        this.target = target;
    }

    public ListTransaction<T> clear() {
        operations.add(new ClearOperation<>());
        return this;
    }

    public ListTransaction<T> add(T item) {
        operations.add(new AddOperation<>(item));
        return this;
    }

    public ListTransaction<T> addAll(Collection<? extends T> items) {
        for (T item : items) {
            add(item);
        }
        return this;
    }

    public ListTransaction<T> sort(Comparator<T> comparator) {
        operations.add(new SortOperation<>(comparator));
        return this;
    }

    public void commit() {
        for (ICollectionOperation<T> op : operations) {
            op.apply(target.items);
        }
        target.notifyChanged();
    }

}
