/*
 * One trim of a body, collecting the exterior colors of records with this trimId; update creates a
 * CarColorModel for each new color id, hands it this trim plus the car and body, and forwards the
 * record. Name and localized car name follow the latest record.
 */
package de.cydafen.app.model.exterior;

import de.cydafen.app.model.vo.ExteriorVO2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTrimModel {

    private final Map<Integer, CarColorModel> map = new HashMap<>();
    private final List<CarColorModel> list = new ArrayList<>();
    public int id;

    private String name;
    public String carNameLocal;

    public CarModel car;
    public CarBodyModel body;

    public void update(ExteriorVO2 vo) {
        if (!map.containsKey(vo.colorExteriorId)) {
            CarColorModel m = new CarColorModel();
            m.id = vo.colorExteriorId;
            m.trim = this;
            m.car = car;
            m.body = body;
            map.put(vo.colorExteriorId, m);
            list.add(m);
        }
        name = vo.trimName;
        carNameLocal = vo.carNameLocal;

        CarColorModel color = map.get(vo.colorExteriorId);
        color.update(vo);
    }

    public CarColorModel colorAtIndex(int index) {
        return list.get(index);
    }

    public CarColorModel colorById(int id) {
        return map.get(id);
    }

    public List<CarColorModel> colors() {
        return list;
    }

    public String getName() {
        return name;
    }

    /**
     * Needs car and body, which CarBodyModel assigns when it creates the trim; the three names are
     * joined by single spaces.
     */
    public String getFullName() {
        return String.format("%s %s %s", car.getName(), body.getName(), getName());
    }
}
