/*
 * Wraps IJson.toJSON in a fresh object; returns null for a null model or when toJSON reports
 * false.
 */
package de.belvivel.kvdbmodel;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelUtils 
{
	public static JSONObject toJSON( IJson j ) throws JSONException
	{
		if(j==null)
			return null;
		JSONObject o = new JSONObject();
		if(!j.toJSON(o))
			return null;
		return o;
	}
}
