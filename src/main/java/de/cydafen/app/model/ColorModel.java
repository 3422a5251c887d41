/*
 * Color entry parsed from JSON, holding an id, a packed RGB int and a name; equality and hash use
 * the id alone.
 */
package de.cydafen.app.model;

import android.graphics.Color;

import de.belvivel.log.Ln;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorModel {
    public int id;
    public int color;
    public String name;

    public static ColorModel fromVO(JSONObject vo) throws JSONException {
        ColorModel m = new ColorModel();
        m.id = vo.getInt("id");
        // A missing or non-numeric color component is logged and leaves color at 0, while a
        // missing id or name still throws JSONException.
        try{
           m.color = Color.rgb(vo.getInt("color_red"), vo.getInt("color_green"), vo.getInt("color_blue"));
        } catch (Exception e){

            Ln.e("color can not be created: " + vo.toString());
        }

        m.name = vo.getString("name");
        return m;
    }

    @Override
    public boolean equals(Object anotherObject) {
        return this.id == ((ColorModel)anotherObject).id;
    }

    @Override
    public int hashCode() {
        return id;
    }


}
