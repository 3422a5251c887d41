/*
 * A single change that can be applied to a given collection.
 */
package de.belvivel.bindings.properties.collection;

import java.util.Collection;

public interface ICollectionOperation<LIST_TYPE> {

	public void apply( Collection<LIST_TYPE> target );
	
}
