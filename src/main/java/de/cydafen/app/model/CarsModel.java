/*
 * Builds the car catalogue from exterior records and turns it into display lists. add merges each
 * record into a CarModel keyed by model id, creating the model the first time that id appears.
 * buildLists then walks every model, body and trim to make one view model per car plus a combined
 * connect entry for trims with id 4. It also collects the distinct color packs into a sorted list.
 * buildLists reflects only records added before it runs and needs Resources for the connect
 * entry's name.
 */
package de.cydafen.app.model;

import android.content.res.Resources;

import com.velrora.tools.io.AssetsManager;

import de.belvivel.log.Ln;
import de.cydafen.app.ColorPackComparator;
import de.cydafen.app.R;
import de.cydafen.app.SeatApplication;
import de.cydafen.app.model.exterior.CarBodyModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.model.exterior.CarModel;
import de.cydafen.app.model.exterior.CarTrimModel;
import de.cydafen.app.model.vo.ExteriorVO2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarsModel {

    /**
     * modelsMap and models hold the same CarModel objects: the map gives lookup by id, the list
     * keeps the order of first appearance.
     */
    public final Map<Integer,CarModel> modelsMap = new HashMap<>();
    public final List<CarModel> models = new ArrayList<>();
    public final List<CarViewModel> viewModels = new ArrayList<>();
    public final Map<Integer,InteriorModel> interiors = new HashMap<>();
    public final List<CarColorPackModel> colorPacks = new ArrayList<>();

    public void add(ExteriorVO2 vo) {
        // A repeated modelId reuses the existing model, so several records can update one car.
        if (!modelsMap.containsKey(vo.modelId)){
            CarModel m = new CarModel();
            m.id = vo.modelId;
            modelsMap.put(vo.modelId, m);
            models.add(m);
            Ln.d("added new car: " + m.getName());

        }
        CarModel model = modelsMap.get(vo.modelId);
        model.update(vo);
    }

    public void buildLists(Resources resources) {
        colorPacks.clear();
        viewModels.clear();
        List<CarViewModel> tempViewModels = new ArrayList<>();
        CarViewModel connect = new CarViewModel();
        connect.name = resources.getText(R.string.filter_connect_range).toString();
        connect.connect = true;
        // A HashSet, so packs that are equal by their own equals are collected once before
        // sorting.
        Set<CarColorPackModel> packs = new HashSet<>();

        for (CarModel car : models){
            CarViewModel cv = new CarViewModel();
            cv.name = car.getName();
            cv.connect = false;
            tempViewModels.add(cv);
            for (CarBodyModel body : car.bodys()){
                for (CarTrimModel trim : body.trims()){
                    // A trim with id 4 goes to the shared connect entry instead of the car's own
                    // entry. A car whose trims all have id 4 ends with no trims and is dropped
                    // below.
                    if (trim.id == 4){
                        // connect range
                        connect.trims.add(trim);
                        if (!connect.models.contains(car)){
                            connect.models.add(car);
                        }
                    } else {
                        cv.trims.add(trim);
                        if (cv.img==null){
                            // The car's image comes from the first trim that is not a connect
                            // trim, taking its color at index 0 and that color's pack at index 0.
                            cv.img = trim.colorAtIndex(0).colorPackAtIndex(0).img;
                        }
                        if (!cv.models.contains(car)){
                            cv.models.add(car);
                        }
                    }

                    // Packs are gathered from every trim, connect trims included.
                    for (CarColorModel col : trim.colors()){
                        packs.addAll(col.colorPacks());
                    }

                }
            }

        }

                colorPacks.addAll(packs);
                Collections.sort(colorPacks, new ColorPackComparator());

        if (connect.trims.size() > 0){
            // The connect entry is added last, and only when at least one trim went to it; its
            // image is the file path of a bundled asset.
            connect.img = AssetsManager.getAssetPathAsFile(SeatApplication.getInstance(),"connect_action_range.png").getAbsolutePath();
            tempViewModels.add(connect);
        }


        viewModels.clear();
        for (CarViewModel vm: tempViewModels){
            Ln.d("car " + vm.name);
            for (CarTrimModel trim : vm.trims){
                Ln.d("trim " + trim.getFullName());
            }
            // Entries without trims are left out, so viewModels keeps only cars that have
            // something to show.
            if (vm.trims.size() == 0){
                Ln.d("car has no items, removing");
            } else {
                viewModels.add(vm);
            }
        }

    }

    /**
     * Leaves interiors and colorPacks untouched; buildLists clears colorPacks on its next run.
     */
    public void clear(){
        models.clear();
        modelsMap.clear();
        viewModels.clear();
    }
}
