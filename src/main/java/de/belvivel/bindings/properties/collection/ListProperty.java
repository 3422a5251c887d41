package de.belvivel.bindings.properties.collection;

import java.util.List;

/**
 * A collection property over a list; observers receive that list.
 */
public class ListProperty<T> extends CollectionProperty<T> {

    private final List<T> list;

    public ListProperty(List<T> list) {
        super(list);
        this.list = list;
    }

    public T get(int index) {
        return list.get(index);
    }

    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    /**
     * Changes made through the transaction reach the list, and the observers, only on commit.
     */
    public ListTransaction<T> beginTransaction() {
        return new ListTransaction<>(this);
    }

}
