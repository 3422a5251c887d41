/*
 * Display entry that groups trims and car models under one name and image; connect marks the
 * combined entry that CarsModel builds. bodys returns each distinct body of the trims, in
 * first-seen order, compared with equals.
 */
package de.cydafen.app.model;

import de.cydafen.app.model.exterior.CarBodyModel;
import de.cydafen.app.model.exterior.CarModel;
import de.cydafen.app.model.exterior.CarTrimModel;

import java.util.ArrayList;
import java.util.List;

public class CarViewModel {
    public String img;
    public String name;
    public List<CarModel> models = new ArrayList<>();
    public List<CarTrimModel> trims = new ArrayList<>();
    public boolean connect;

    public List<CarBodyModel> bodys(){
        List<CarBodyModel> b = new ArrayList<>();
        for (CarTrimModel t : trims){
            if (!b.contains(t.body)){
                b.add(t.body);
            }
        }
        return b;
    }
}
