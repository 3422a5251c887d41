/*
 * Records clear, add and sort steps for a ListProperty without touching its list. commit runs the
 * steps in recorded order on the property's items and then notifies its observers once. addAll
 * queues one add per item.
 */
package de.belvivel.bindings.properties.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Queues changes to a ListProperty; commit applies them in order and notifies once.
 */
public final class ListTransaction<LIST_TYPE> {

	private final ListProperty<LIST_TYPE> target;
	private final List<ICollectionOperation<LIST_TYPE>> operations = new ArrayList<>();

	ListTransaction(ListProperty<LIST_TYPE> target) {
		this.target = target;
	}

	public ListTransaction<LIST_TYPE> clear() {
		operations.add(new ClearOperation<>());
		return this;
	}

	public ListTransaction<LIST_TYPE> add(LIST_TYPE item) {
		operations.add(new AddOperation<>(item));
		return this;
	}

	public ListTransaction<LIST_TYPE> addAll(Collection<? extends LIST_TYPE> items) {
		for (LIST_TYPE item : items) {
			add(item);
		}
		return this;
	}

	public ListTransaction<LIST_TYPE> sort(Comparator<LIST_TYPE> comparator) {
		operations.add(new SortOperation<>(comparator));
		return this;
	}

	/**
	 * commit does not empty the operations list, so committing the same transaction again replays
	 * every step.
	 */
	public void commit() {
		for (ICollectionOperation<LIST_TYPE> op : operations) {
			op.apply(target.items);
		}
		target.notifyChanged();
	}

}
