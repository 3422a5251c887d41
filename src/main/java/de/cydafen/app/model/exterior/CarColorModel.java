/*
 * One exterior color within a trim, holding the color packs of records with this color id. update
 * creates each new pack once, gives it this color plus the inherited trim, car and body
 * references, then forwards the record so the pack fills its fields. Equality and hash use only
 * id.
 */
package de.cydafen.app.model.exterior;

import de.cydafen.app.model.ColorModel;
import de.cydafen.app.model.vo.ExteriorVO2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarColorModel {
    public final List<CarColorPackModel> list = new ArrayList<>();
    private final Map<Integer, CarColorPackModel> map = new HashMap<>();
    public int id;
    private ColorModel color;

    public CarTrimModel trim;
    public CarModel car;
    public CarBodyModel body;

    public void update(ExteriorVO2 vo) {
        if (!map.containsKey(vo.colorPackId)) {
            CarColorPackModel m = new CarColorPackModel();
            m.id = vo.colorPackId;
            m.color = this;
            m.trim = trim;
            m.car = car;
            m.body = body;
            map.put(vo.colorPackId, m);
            list.add(m);
        }

        // Overwritten on every record, so the last record for this color id decides the color
        // value.
        color = vo.colorExterior;

        CarColorPackModel pack = map.get(vo.colorPackId);
        pack.update(vo);
    }

    public ColorModel getColor() {
        return color;
    }

    public CarColorPackModel colorPackAtIndex(int index) {
        return list.get(index);
    }

    public CarColorPackModel colorPackById(int id) {
        return map.get(id);
    }

    public List<CarColorPackModel> colorPacks() {
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return id == ((CarColorModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
