/*
 * Overlay for choosing an interior color for the car color currently in focus. onResume binds the
 * color picker's selection and the current exterior, and onPause unbinds through Binder.i. Each
 * exterior change rebuilds the interior list and the picker models. Picking a color, or pressing
 * the AR button, writes selectedInteriors in one transaction and then clears the overlay. back
 * always returns false.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.collection.ListTransaction;
import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.ColorModel;
import de.cydafen.app.model.InteriorModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.view.ColorPicker;
import de.cydafen.app.view.ColorViewModel;

import java.util.ArrayList;
import java.util.List;

public class InteriorFilterOverlay extends AOverlay { 

	public InteriorFilterOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InteriorFilterOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InteriorFilterOverlay(Context context) {
		super(context);
	}

	
	/**
	 * Taken from the shared app model when the overlay is constructed.
	 */
	private final CarsModel cars = AppModel.instance.cars;
	
	private ColorPicker colorPicker;
    private TextView headline;
	
	/**
	 * Both lists are rebuilt on each exterior change, and arclick reuses interiors from the latest
	 * rebuild.
	 */
	final List<InteriorModel> interiors = new ArrayList<InteriorModel>(); 
	final List<ColorModel> extColors = new ArrayList<ColorModel>();
	
	@Override protected void init(LayoutInflater inflater) {
		inflater.inflate(R.layout.choose_interior_color, this.content);


        findViewById(R.id.viewARButton).setOnClickListener(view -> arclick(view));

		
        colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
        // The picker width is the left overlay width minus overlayDiff, rounded to whole pixels.
        colorPicker.setWW(Math.round(AppModel.overlayLeftSize-AppModel.overlayDiff));
            
        headline = (TextView) findViewById(R.id.txHeadline);
	}
	
	public void onResume() {
		super.onResume();

		// A picked color replaces the whole selection with the single interior whose id the picker
		// model carries, then closes the overlay by setting it to null.
		Binder.i.bind(this, colorPicker.selected, m -> {
            ListTransaction<InteriorModel> tx = AppModel.instance.selectedInteriors.beginTransaction();
            tx.clear();
            tx.add(cars.interiors.get(m.id));
            tx.commit();
            AppModel.instance.overlay.set(null);
        });
		
		AppModel.instance.currentExterior.bind(this, currentExterior -> {
            // Starts from the first color pack's color. The two checks below can replace it, and
            // the current exterior, checked last, wins.
            CarColorModel carColor = AppModel.instance.cars.colorPacks.get(0).color;
            // overwrite current with selection
            if (AppModel.instance.selectedColor.get() != null)
                carColor = AppModel.instance.selectedColor.get();

            // or even take selection pack (from model or overview)
            if (currentExterior != null)
                carColor = currentExterior.color;

            interiors.clear();
            extColors.clear();
            // Shows the local car name when present, otherwise the trim's full name.
            headline.setText(carColor.trim.carNameLocal != null ? carColor.trim.carNameLocal : carColor.trim.getFullName());
            Ln.d("loading interior colors for model " + carColor.trim.getFullName());
            Ln.d("model " + carColor.car.id);
            Ln.d("body " + carColor.body.id);
            Ln.d("trim " + carColor.trim.id);
            colors = new ArrayList<ColorViewModel>();
            // Collects each exterior color of the trim and each interior its color packs
            // reference, once each in first-seen order, using contains.
            for (CarColorModel col : carColor.trim.colors()) {
                if (!extColors.contains(col.getColor()))
                    extColors.add(col.getColor());
                for (CarColorPackModel pack : col.colorPacks()) {
                    InteriorModel i = cars.interiors.get(pack.interiorId);
                    if (!interiors.contains(i))
                        interiors.add(i);
                }
            }
            Ln.d("excolors " + extColors.size());
            for (InteriorModel interior : interiors) {
                Ln.d("adding interior " + interior.id + " " + interior.uid + " : " + interior.color.name + " " + interior.path);
                // Each interior becomes one picker entry marked as interior, carrying the trim's
                // full exterior color list, which is the same for every interior.
                ColorViewModel m = new ColorViewModel();
                m.color = interior.color.color;
                m.id = interior.id;
                m.interior = true;
                m.name = interior.color.name;
                m.colors.clear();
                for (ColorModel c : extColors) {
                    ColorViewModel col = new ColorViewModel();
                    col.id = c.id;
                    col.color = c.color;
                    m.colors.add(col);
                }
                colors.add(m);

            }
            // colors is replaced rather than cleared, so the picker receives a new list on each
            // change.
            this.colorPicker.setModel(this.colors);
        });
	}
	/**
	 * Unbinds what Binder.i holds for this overlay, pairing with the bind in onResume.
	 */
	public void onPause() {
		super.onPause();
		Binder.i.unbind(this);
	}
	
	List<ColorViewModel> colors;

    /**
     * Selects every interior of the current trim at once instead of a single one, then closes the
     * overlay.
     */
    final void arclick(View view) {
        ListTransaction<InteriorModel> tx = AppModel.instance.selectedInteriors.beginTransaction();
        tx.clear();
        tx.addAll(interiors);
        tx.commit();
        AppModel.instance.overlay.set(null);
	}

	@Override
	public boolean back() {
		return false;
	}
	
}
