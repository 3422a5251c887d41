package de.belvivel.bindings.properties.collection;

import de.belvivel.bindings.Binder;

import java.util.Collection;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * A collection that hands itself to its observers on every change, and at once to a new one.
 * Not a Property: KVDBModel's isAssignableFrom tests would send Property fields into its
 * collection branches.
 */
public abstract class CollectionProperty<LIST_TYPE> {

	final Collection<LIST_TYPE> items;
	private final BehaviorSubject<Collection<LIST_TYPE>> subject;

	CollectionProperty(Collection<LIST_TYPE> items) {
		this.items = items;
		// Seeded with items, so a new observer gets the current collection at once.
		subject = BehaviorSubject.create(items);
	}

	public int size() {
		return items.size();
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	public void clear() {
		items.clear();
		notifyChanged();
	}

	@SuppressWarnings("unchecked")
	public void addUnchecked(Object item) {
		// The cast is unchecked: an item of the wrong type fails only when it is read as
		// LIST_TYPE.
		items.add((LIST_TYPE) item);
		notifyChanged();
	}

	/**
	 * Undo it with the returned subscription or with Binder.i.unbind(key).
	 */
	public Subscription bind(Object key, Action1<? super Collection<LIST_TYPE>> target) {
		return Binder.i.bind(key, subject, target);
	}

	void notifyChanged() {
		// Emits the live collection itself, not a copy, so observers see later changes through it.
		subject.onNext(items);
	}

}
