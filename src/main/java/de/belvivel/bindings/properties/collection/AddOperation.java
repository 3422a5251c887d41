/*
 * Adds the one item given at construction to each collection it is applied to, using that
 * collection's add method.
 */
package de.belvivel.bindings.properties.collection;

import java.util.Collection;

public final class AddOperation<LIST_TYPE> implements ICollectionOperation<LIST_TYPE> {

	private final LIST_TYPE item;
	
	public AddOperation(LIST_TYPE item) {
		this.item = item;
	}

	@Override
	public void apply( Collection<LIST_TYPE> target ) {
		target.add(item);

	}

}
