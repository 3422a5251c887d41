/*
 * Sorts the target collection in place with the comparator given at construction. The target must
 * be a List, since apply casts it, so any other collection type throws ClassCastException. A null
 * comparator makes Collections.sort use the elements' natural ordering.
 */
package de.belvivel.bindings.properties.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortOperation<LIST_TYPE> implements ICollectionOperation<LIST_TYPE> {

	
	private final Comparator<LIST_TYPE> comparator;

	public SortOperation(Comparator<LIST_TYPE> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void apply( Collection<LIST_TYPE> target ) {
		Collections.sort((List<LIST_TYPE>)target, comparator);
	}

}
