/*
 * The leaf of the exterior tree: one color pack variant whose fields come from a single
 * ExteriorVO2 and whose uid alone drives equality, hashing and sort order.
 */
package de.cydafen.app.model.exterior;

import de.cydafen.app.model.vo.ExteriorVO2;

public class CarColorPackModel implements Comparable<CarColorPackModel> {
    public int id;
    public int globalId;
    public int interiorId;
    public String uid;
    public String file;
    public String img;
    public String wheelsName;
    public boolean highlight;
    private String name;
    public String carNameLocal;


    public CarColorModel color;
    public CarTrimModel trim;
    public CarModel car;
    public CarBodyModel body;


    public void update(ExteriorVO2 vo) {
        globalId = vo.id;
        uid = vo.uid;
        // For path "p" and uid "u" the file becomes "p/u.zip" and the image "p/Car.png".
        file = vo.path + "/" + vo.uid + ".zip";
        img = vo.path + "/Car.png";
        name = vo.colorPackName;
        wheelsName = vo.wheelsName;
        interiorId = vo.interiorId;
        highlight = vo.highlight;
        carNameLocal = vo.carNameLocal;
    }


    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Expects uid already set by update on both sides; non-pack objects fall back to identity.
        return o instanceof CarColorPackModel ? ((CarColorPackModel) o).uid.equals(uid) : super.equals(o);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return fullName();
    }

    public String fullName() {
        // Relies on the trim and color back-references set when the pack was created.
        return String.format("%s %s %s %s", uid, trim.getFullName(), color.getColor().name, name);
    }

    @Override
    public int compareTo(CarColorPackModel another) {
        return uid.compareTo(another.uid);
    }
}
