/*
 * Root of the exterior tree for one car model: update routes each ExteriorVO2 to the body with its
 * bodyId, creating it on first sight, and the body passes it on toward trim, color and pack.
 * Bodies sit in a map by id and in a first-seen list.
 */
package de.cydafen.app.model.exterior;

import de.cydafen.app.model.vo.ExteriorVO2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarModel {
    private final Map<Integer, CarBodyModel> map = new HashMap<>();
    private final List<CarBodyModel> list = new ArrayList<>();

    public int id;
    private String name;

    public int globalId;

    public void update(ExteriorVO2 vo) {
        if (!map.containsKey(vo.bodyId)) {
            CarBodyModel m = new CarBodyModel();
            m.id = vo.bodyId;
            m.car = this;
            map.put(vo.bodyId, m);
            list.add(m);
        }

        name = vo.modelName;
        globalId = vo.id;

        CarBodyModel body = map.get(vo.bodyId);
        body.update(vo);
    }

    public CarBodyModel bodyAtIndex(int index) {
        return list.get(index);
    }

    public CarBodyModel bodyById(int id) {
        return map.get(id);
    }

    public List<CarBodyModel> bodys() {
        return list;
    }

    public String getName() {
        return name;
    }
}
