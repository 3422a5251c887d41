/*
 * Applying it removes every element from the target collection; the operation holds no state.
 */
package de.belvivel.bindings.properties.collection;

import java.util.Collection;

public final class ClearOperation<LIST_TYPE> implements ICollectionOperation<LIST_TYPE> {


	public ClearOperation() {
	}

	@Override
	public void apply(Collection<LIST_TYPE> target) {
		target.clear();
	}

}
