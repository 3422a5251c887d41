/*
 * Flat value object for one exterior record read from a JSON object; the exterior model classes
 * sort it into model, body, trim, color and color pack by its ids. importFrom reads default names
 * first and lets localized names replace them when present. Equality and hash use only id.
 */
package de.cydafen.app.model.vo;

import de.cydafen.app.model.ColorModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ExteriorVO2 {
    public int id;
    public String uid;
    public String path;

    public int modelId;
    public String modelName;
    public int bodyId;
    public String bodyName;
    public int trimId;
    public String trimName;
    public String carNameLocal;

    public int colorExteriorId;

    public ColorModel colorExterior;

    public int colorPackId;
    public String colorPackName;

    public int wheelsId;
    public String wheelsName;

    public boolean dealerOnly;
    public long fileUpdated;
    public int interiorId;
    public boolean highlight;

    /**
     * Uses the throwing getters, so a required key that is missing or of the wrong type ends the
     * import with JSONException, leaving fields read before it already set.
     */
    public void importFrom(JSONObject o) throws JSONException {
        uid = o.getString("uid");
        id = o.getInt("id");

        modelId = o.getInt("model_id");
        modelName = o.getJSONObject("model").getString("name");

        // isNull is true for both a missing key and an explicit JSON null, and the nested name
        // must also be non-null before it replaces the default.
        if (!o.isNull("model_type_localized") && !o.getJSONObject("model_type_localized").isNull("name")) {
            modelName = o.getJSONObject("model_type_localized").getString("name");
        }

        bodyId = o.getInt("body_id");
        bodyName = o.getJSONObject("body").getString("name");
        if (!o.isNull("body_type_localized") && !o.getJSONObject("body_type_localized").isNull("name")) {
            bodyName = o.getJSONObject("body_type_localized").getString("name");
        }

        trimId = o.getInt("trim_id");
        trimName = o.getJSONObject("trim").getString("name");

        // Cleared first because it is only assigned when the localized name exists, so a reused
        // instance would otherwise keep the previous record's value.
        carNameLocal = null;
        if (!o.isNull("car_name_localized") && !o.getJSONObject("car_name_localized").isNull("name")) {
            carNameLocal = o.getJSONObject("car_name_localized").getString("name");
        }

        colorExteriorId = o.getInt("color_exterior_id");
        // The localized name below is written into this ColorModel's name.
        colorExterior = ColorModel.fromVO(o.getJSONObject("color_exterior"));
        if (!o.isNull("color_exterior_localized") && !o.getJSONObject("color_exterior_localized").isNull("name")) {
            JSONObject l = o.getJSONObject("color_exterior_localized");
            colorExterior.name = l.getString("name");
        }

        trimId = o.getInt("trim_id");
        trimName = o.getJSONObject("trim").getString("name");

        colorPackId = o.getInt("color_pack_id");
        colorPackName = o.getJSONObject("color_pack").getString("name");
        if (!o.isNull("color_pack_exterior_localized") && !o.getJSONObject("color_pack_exterior_localized").isNull("name")) {
            colorPackName = o.getJSONObject("color_pack_exterior_localized").getString("name");
        }

        wheelsId = o.getJSONObject("wheels").getInt("id");
        wheelsName = o.getJSONObject("wheels").getString("name");
        // the localized wheels name is read from both spellings of the key
        if (!o.isNull("wheeles_exterior_localized") && !o.getJSONObject("wheeles_exterior_localized").isNull("name")) {
            wheelsName = o.getJSONObject("wheeles_exterior_localized").getString("name");
        }
        // Checked last, so when both keys hold a name this spelling wins.
        if (!o.isNull("wheels_exterior_localized") && !o.getJSONObject("wheels_exterior_localized").isNull("name")) {
            wheelsName = o.getJSONObject("wheels_exterior_localized").getString("name");
        }

        fileUpdated = o.getJSONObject("file").getLong("updated_at_unix");
        // Only the integer 1 counts as true; 0, 2 or -1 all give false.
        highlight = o.getInt("is_highlight") == 1;
        dealerOnly = o.getInt("is_dealer_only") == 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExteriorVO2 && ((ExteriorVO2) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
