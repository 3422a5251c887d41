/*
 * Lets a model write itself into a JSONObject and update itself from one, each reporting success
 * as a boolean.
 */
package de.belvivel.kvdbmodel;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJson {

	public boolean toJSON(JSONObject o) throws JSONException;
	
	public boolean updateFrom(JSONObject o) throws JSONException;
}
