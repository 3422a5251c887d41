/*
 * Links a marker id to a car exterior id and a model id, and converts to and from JSON for
 * storage. updateFrom throws JSONException if any of the three keys is missing. toJSON writes the
 * same keys, so a stored entry reads back unchanged.
 */
package de.cydafen.app.model;

import de.belvivel.kvdbmodel.IJson;

import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkModel implements IJson {
    public int markerId;
    public int carExteriorId;
    public int modelId;

    @Override
    public boolean updateFrom(JSONObject o) throws JSONException {
        carExteriorId = o.getInt("car_exterior_id");
        markerId = o.getInt("marker_id");
        modelId = o.getInt("model_id");
        return true;
    }

    @Override
    public boolean toJSON(JSONObject o) throws JSONException {
        o.put("car_exterior_id", carExteriorId);
        o.put("marker_id", markerId);
        o.put("model_id", modelId);
        return true;
    }

    @Override
    public String toString(){
        return "DeepLinkModel markerId " + markerId + " carExtId " + carExteriorId + " modelid " + modelId;
    }
}
