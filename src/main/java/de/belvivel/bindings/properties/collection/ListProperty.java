package de.belvivel.bindings.properties.collection;

import java.util.List;

/**
 * A collection property over a list; observers receive that list.
 */
public class ListProperty<LIST_TYPE> extends CollectionProperty<LIST_TYPE> {

	private final List<LIST_TYPE> list;

	public ListProperty(List<LIST_TYPE> list) {
		super(list);
		// The same object as items, kept as a List for indexed access.
		this.list = list;
	}

	public LIST_TYPE get(int index) {
		return list.get(index);
	}

	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	/**
	 * Changes made through the transaction reach the list, and the observers, only on commit.
	 */
	public ListTransaction<LIST_TYPE> beginTransaction() {
		// Each call starts a new transaction with no queued changes.
		return new ListTransaction<>(this);
	}

}
