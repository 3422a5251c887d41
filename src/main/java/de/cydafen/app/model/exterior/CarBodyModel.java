/*
 * Holds one car body and the trims reached by ExteriorVO2 records with its id, as built by
 * CarModel; trims are kept in a map by trim id for lookup and in a list in first-seen order for
 * index access.
 */
package de.cydafen.app.model.exterior;

import de.cydafen.app.model.vo.ExteriorVO2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBodyModel {
    private final Map<Integer, CarTrimModel> map = new HashMap<>();
    private List<CarTrimModel> list = new ArrayList<>();

    public int id;
    private String name;

    public CarModel car;

    /**
     * A new trimId creates the trim once; later records reuse it and overwrite the body name.
     */
    public void update(ExteriorVO2 vo) {
        if (!map.containsKey(vo.trimId)) {
            CarTrimModel m = new CarTrimModel();
            m.id = vo.trimId;
            m.car = car;
            m.body = this;
            map.put(vo.trimId, m);
            list.add(m);
        }

        name = vo.bodyName;

        CarTrimModel trim = map.get(vo.trimId);
        trim.update(vo);
    }

    public CarTrimModel trimAtIndex(int index) {
        return list.get(index);
    }

    public CarTrimModel trimById(int id) {
        return map.get(id);
    }

    public List<CarTrimModel> trims() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return String.format("%s %s", car.getName(), getName());
    }
}
