/*
 * Interior variant copied from an InteriorVO2, holding an id, a color, an asset path and the
 * model, body and trim ids it belongs to. Equality and hash use id alone.
 */
package de.cydafen.app.model;

import de.cydafen.app.model.vo.InteriorVO2;

public class InteriorModel {
    public String uid;
    public int id;
    public ColorModel color;
    public String path;
    public String cubesPath;
    public int modelId;
    public int bodyId;
    public int trimId;

    public void updateFrom(InteriorVO2 vo){
        id = vo.id;
        uid = vo.uid;
        color = vo.color;
        path = vo.path;
        // Appends a cubefaces folder to the path, e.g. "a/b" gives "a/b/cubefaces/".
        cubesPath = vo.path + "/cubefaces/";
        modelId = vo.model_id;
        bodyId = vo.body_id;
        trimId = vo.trim_id;
    }

    @Override
    public boolean equals(Object anotherObject) {
        return anotherObject instanceof InteriorModel && ((InteriorModel)anotherObject).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
