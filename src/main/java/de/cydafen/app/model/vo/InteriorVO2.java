/*
 * Flat value object for one interior record read from a JSON object: id, uid, interior color, the
 * model, body and trim ids it belongs to, and the file's update time. Equality and hash use only
 * id.
 */
package de.cydafen.app.model.vo;

import de.cydafen.app.model.ColorModel;

import org.json.JSONException;
import org.json.JSONObject;

public class InteriorVO2 {
    public int id;
    public String uid;
    public int colorId;
    public ColorModel color;
    public int model_id;
    public int trim_id;
    public int body_id;
    public long updatedAt;
    public String path;

    public void importFrom(JSONObject vo) throws JSONException {
        id = vo.getInt("id");
        uid = vo.getString("uid");
        colorId = vo.getInt("interior_color_id");
        color = ColorModel.fromVO(vo.getJSONObject("interior_color"));

        if (!vo.isNull("color_interior_localized") && !vo.getJSONObject("color_interior_localized").isNull("name")) {
            color.name = vo.getJSONObject("color_interior_localized").getString("name");
        }

        // Applied after the nested localized name, so this flat field wins when usable; an empty
        // string or the literal text "null" keeps the earlier name.
        if (!vo.isNull("color_interior_localized_name")) {
            String localizedName = vo.getString("color_interior_localized_name");
            if (localizedName.length() > 0 && !localizedName.equals("null")) {
                color.name = localizedName;
            }
        }

        model_id = vo.getInt("model_id");
        body_id = vo.getInt("body_id");
        trim_id = vo.getInt("trim_id");

        updatedAt = vo.getJSONObject("file").getLong("updated_at_unix");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InteriorVO2 && ((InteriorVO2) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
