/*
 * Lets the user pick one colour of a car trim and either choose it or send a first pack of every
 * colour to the AR view. setModel turns the trim's colours into view models for the ColorPicker; a
 * pick in the picker updates the headline, reveals the choose button and looks up the matching
 * colour in the trim. The choose button then emits that colour through colorChosen. setModel must
 * run before any pick, since the pick handler reads the stored trim.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvivel.bindings.properties.collection.ListTransaction;
import de.cydafen.app.ColorPackComparator;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.model.exterior.CarTrimModel;
import de.cydafen.app.overlays.IPage;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class ChooseColorView extends RelativeLayout implements IPage {

    private ColorPicker colorPicker;
    private TextView headline;
    private View chooseButton;
    /**
     * Created empty and not read or filled by any code in this view.
     */
    private List<ColorView> colorViews = new ArrayList<>();
    private CarTrimModel model;
    public final PublishSubject<CarColorModel> colorChosen = PublishSubject.create();
    private CarColorModel selected;

    public ChooseColorView(Context context) {
        super(context);
        init();
    }

    public ChooseColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.choose_color_fragment, this);
        final MarginLayoutParams l = (MarginLayoutParams) findViewById(R.id.chooseButton).getLayoutParams();
        l.rightMargin = (Math.round(AppModel.overlayDiff + getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding)));
        findViewById(R.id.viewARButton).setOnClickListener(view -> arclick(view));
        headline = (TextView) findViewById(R.id.txHeadline);
        chooseButton = findViewById(R.id.chooseButton);
        // Hidden until the picker reports a selection, so the button cannot emit before selected
        // is set.
        chooseButton.setVisibility(GONE);
        chooseButton.setOnClickListener(view -> colorChosen.onNext(selected));
        colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
        // The picker width subtracts 72% of overlayDiff from overlayLeftSize, for example 500 -
        // 0.72 * 100 = 428.
        colorPicker.setWW(Math.round(AppModel.overlayLeftSize - AppModel.overlayDiff * 0.72f));
        colorPicker.selected.subscribe(m -> {
            headline.setText(m.name);
            chooseButton.setVisibility(VISIBLE);
            // The picker only knows view models, so the id is used to get the full colour model
            // back from the current trim.
            selected = model.colorById(m.id);
        });
    }

    /**
     * Fills arCars with the first colour pack of each colour in the trim, sorted by
     * ColorPackComparator, then clears the overlay to leave this page.
     */
    final void arclick(View view) {
        AppModel.instance.chosen = true;
        final ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
        tx.clear();
        for (CarColorModel m : model.colors()) {
            tx.add(m.colorPackAtIndex(0));
        }
        tx.sort(new ColorPackComparator());
        tx.commit();
        AppModel.instance.overlay.set(null);
    }

    public void setModel(final CarTrimModel model) {
        this.model = model;
        final List<ColorViewModel> li = new ArrayList<>();
        // Only id, name and colour value are copied, which is all the picker needs to draw and
        // report a selection.
        for (CarColorModel m : model.colors()) {
            final ColorViewModel vm = new ColorViewModel();
            vm.color = m.getColor().color;
            vm.id = m.id;
            vm.name = m.getColor().name;
            li.add(vm);
        }
        colorPicker.setModel(li);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }
}
