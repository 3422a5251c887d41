/*
 * Converts one model type to and from a JSONObject, outside the model itself.
 */
package de.belvivel.kvdbmodel;

import org.json.JSONException;
import org.json.JSONObject;

public interface ICreator<T extends IJson>
{
	T fromJSON( JSONObject src );
	
	JSONObject toJSON( T model ) throws JSONException;
}
