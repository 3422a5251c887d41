/*
 * A page view where the user picks a car model, then a body, then a colour from a swipeable pager,
 * and the choice is written into the shared AppModel. When the view is attached, it binds to the
 * selected view model, builds the model labels and emits the first model on selectedModel. That
 * subscriber builds the body labels and emits the first body id on selectedBodyId. That subscriber
 * fills data with the matching colours, rebuilds the pager and sets the page. setPage keeps the
 * page index, the header swatch and the colour name in step, and the choose button and tryNext
 * select the colour on the current page.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.Property;
import de.belvivel.bindings.properties.collection.ListTransaction;
import de.belvivel.lists.AItemRenderer;
import de.belvivel.lists.InfinitePagerAdapter;
import de.belvivel.log.Ln;
import de.cydafen.app.ColorPackComparator;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarViewModel;
import de.cydafen.app.model.exterior.CarBodyModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.model.exterior.CarModel;
import de.cydafen.app.model.exterior.CarTrimModel;
import de.cydafen.app.overlays.IPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.subjects.PublishSubject;

public class ChooseBodyColorView extends RelativeLayout implements IPage {
    /**
     * Index into data, not a raw pager position; positions from the infinite pager are reduced
     * modulo the data size before they are stored here.
     */
    private int page = 0;

    private SwipeBtn swipebtn;
    private View noswipe;

    /**
     * Renders one colour as a pager page, slightly enlarged; tapping the image selects that colour
     * directly, without going through the page index.
     */
    public static class ColorItemRenderer extends AItemRenderer<CarColorModel> {
        private final ImageView img;
        private final View colorContainer;
        private final TextView colorName;

        public ColorItemRenderer(View itemView) {
            super(itemView);
            this.img = (ImageView) itemView.findViewById(R.id.img);
            this.img.setScaleX(1.1f);
            this.img.setScaleY(1.1f);
            this.colorContainer = itemView.findViewById(R.id.colorContainer);
            this.colorName = (TextView) itemView.findViewById(R.id.colorName);
        }

        @Override
        protected void modelChanged(final CarColorModel model) {
            img.setTag(model);
            img.setOnClickListener(view -> AppModel.instance.selectedColor.set(model));
            ImageLoader imageLoader = ImageLoader.getInstance();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .build();

            // The first colour pack's image stands in for the whole colour; its path is loaded as
            // a local file URI.
            imageLoader.displayImage("file://" + model.colorPackAtIndex(0).img, this.img, options);
        }
    }

    private final Property<CarViewModel> selectedViewModel = AppModel.instance.selectedModel;

    /**
     * The single colour list shared by the adapter, setPage and the click handlers; each body
     * selection clears and refills this same instance.
     */
    private final List<CarColorModel> data = new ArrayList<>();
    private CViewPager viewPager;
    private LinearLayout modelListView;
    private LinearLayout editionListView;

    /**
     * Last car emitted on selectedModel; the model subscriber sets it before emitting a body id,
     * so the body subscriber filters trims by the right car.
     */
    private CarModel _selectedCar;
    private ArrayList<CarModel> models = new ArrayList<>();
    /**
     * Parallel to the children of editionListView, so an index found here is also the index of the
     * label to highlight.
     */
    private ArrayList<Integer> bodyIds = new ArrayList<>();
    /**
     * Synchronous cascade: an emission here runs the model subscriber, which in turn emits on
     * selectedBodyId; both subscribers are registered in init, before any emission.
     */
    private PublishSubject<CarModel> selectedModel = PublishSubject.create();
    private PublishSubject<Integer> selectedBodyId = PublishSubject.create();

    public ChooseBodyColorView(Context context) {
        super(context);
        init();
    }

    public ChooseBodyColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseBodyColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private View colorContainer;
    private TextView colorName;
    private TextView txHeadline;

    static class PageAdapter extends InfinitePagerAdapter<CarColorModel, ColorItemRenderer> {

        public PageAdapter(Context context, int layoutResourceId, List<CarColorModel> data, Class<ColorItemRenderer> clazz) {
            super(context, layoutResourceId, data, clazz);
        }

        /**
         * Width as a fraction of the pager so neighbours peek in; for example, overlayDiff 100 and
         * overlayLeftSize 400 give 1 − 0.25 = 0.75.
         */
        @Override
        public float getPageWidth(final int position) {
            return 1f - AppModel.overlayDiff / AppModel.overlayLeftSize;
        }
    }

    private PagerAdapter adapter;

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.choose_body_color, this);

        swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);
        noswipe = findViewById(R.id.noswipeBtn);

        final MarginLayoutParams lp = (MarginLayoutParams) v.findViewById(R.id.chooseButton).getLayoutParams();
        // Shifts the choose button in by the overlay offset plus the standard right padding, so it
        // lines up with the visible overlay area.
        lp.rightMargin = Math.round(AppModel.overlayDiff + getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding));
        // Selects the colour at the current page index, which setPage keeps in step with data.
        v.findViewById(R.id.chooseButton).setOnClickListener(e -> AppModel.instance.selectedColor.set(data.get(getPage())));

        this.colorContainer = findViewById(R.id.colorContainer);
        this.colorName = (TextView) findViewById(R.id.colorName);

        this.viewPager = (CViewPager) v.findViewById(R.id.viewPager);
        this.viewPager.setClipToPadding(false);
        this.viewPager.setClipChildren(false);
        // A negative margin of 15% of the overlay width makes pages overlap; with clipping off,
        // the neighbours draw outside the padding.
        this.viewPager.setPageMargin(-Math.round(AppModel.overlayLeftSize * 0.15f));
        adapter = new PageAdapter(v.getContext(), R.layout.choose_model_item, data, ColorItemRenderer.class);
        this.viewPager.setAdapter(adapter);
        setPage(0);

        this.modelListView = (LinearLayout) findViewById(R.id.modelList);
        this.editionListView = (LinearLayout) findViewById(R.id.editionList);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Maps the virtual position to a colour index; for example, 5 colours at position
                // 2503 give 3. Below two colours, page 0 is used, which also avoids a modulo by
                // zero on an empty list.
                final int count = data.size();
                if (count < 2) {
                    setPage(0);
                } else {
                    setPage(position % data.size());
                }
                update();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        selectedModel.subscribe(car -> {
            _selectedCar = car;

            editionListView.removeAllViews();
            bodyIds.clear();
            // −1 when car is null or unknown, so no model label is highlighted.
            int ix = models.indexOf(car);
            for (int ii = 0; ii < modelListView.getChildCount(); ++ii) {
                TextView entry = (TextView) modelListView.getChildAt(ii);
                entry.setTextColor(ii == ix ? getResources().getColor(R.color.dark_grey) : getResources().getColor(R.color.grey));
            }
            if (car != null) {
                Ln.d("model " + car.getName() + " selected");
                int ii = 0;
                List<CarBodyModel> bodies = new ArrayList<>();
                // Keeps only the bodies of the chosen car, in the view model's order.
                for (CarBodyModel body : selectedViewModel.get().bodys()) {
                    if (body.car == car) {
                        bodies.add(body);
                    }
                }
                // body id 2 is listed before body id 1
                if (bodies.size() > 1 && bodies.get(1).id == 2 && bodies.get(0).id == 1 ) {
                    // Moves the second body to the front; for example, ids [1, 2, 3] become [2, 1,
                    // 3].
                    bodies.add(0, bodies.remove(1));
                }
                for (final CarBodyModel body : bodies) {
                    TextView txtCar = (TextView) inflater.inflate(R.layout.choose_body_color_edition, editionListView, false);
                    // Every label after the first gets a slash separator, and trailing spaces pad
                    // the entries apart.
                    txtCar.setText((ii > 0 ? "/       " : "") + body.getName() + "       ");
                    txtCar.setOnClickListener(view -> selectedBodyId.onNext(body.id));
                    editionListView.addView(txtCar);
                    bodyIds.add(body.id);
                    ii++;
                }
            } else {
                Ln.d("no model selected");
            }
            // Emits even when there are no bodies, with null, so the colour list and pager are
            // reset as well.
            if (bodyIds.size() > 0) {
                selectedBodyId.onNext(bodyIds.get(0));
            } else {
                selectedBodyId.onNext(null);
            }

        });

        selectedBodyId.subscribe(bodyId -> {
            data.clear();
            // −1 for a null or unknown id, leaving every edition label grey.
            int ix = bodyIds.indexOf(bodyId);
            for (int ii = 0; ii < editionListView.getChildCount(); ++ii) {
                TextView entry = (TextView) editionListView.getChildAt(ii);
                entry.setTextColor(ii == ix ? getResources().getColor(R.color.dark_grey) : getResources().getColor(R.color.grey));
            }
            if (bodyId != null) {
                if(selectedViewModel.get() != null && _selectedCar != null) {
                    for (final CarTrimModel trim : selectedViewModel.get().trims) {
                        // A trim must match both the body id and the car instance; several
                        // matching trims each add their colours, so data can hold colours from
                        // more than one trim.
                        if (trim.body.id == bodyId && trim.car == _selectedCar) {
                            Ln.d("trim " + trim.getFullName() + " selected with " + trim.colors().size() + " colors");
                            data.addAll(trim.colors());
                        }
                    }
                }
            } else {
                Ln.d("no body selected");
            }

            adapter.notifyDataSetChanged();
            // A fresh adapter over the same data list makes the pager rebuild its pages for the
            // new colours.
            adapter = new PageAdapter(v.getContext(), R.layout.choose_model_item, data, ColorItemRenderer.class);
            this.viewPager.setAdapter(adapter);

            if (data.size() > 1) {
                swipebtn.setActive(true);
                // start far into the infinite pager so it can be swiped both ways
                viewPager.setCurrentItem(data.size() * 500, false);
                // For example, 4 colours put the pager at item 2000, and 2000 % 4 = 0, so the
                // first colour is shown.
                setPage(viewPager.getCurrentItem() % data.size());
                viewPager.setInterceptClick(null);
                if (noswipe != null) {
                    noswipe.setVisibility(View.INVISIBLE);
                    noswipe.clearAnimation();
                }
            } else {
                swipebtn.setActive(false);
                viewPager.setCurrentItem(0,false);
                setPage(0);
                if(noswipe != null) {
                    Ln.d("noswipe");
                    noswipe.setVisibility(View.VISIBLE);
                    noswipe.clearAnimation();
                    noswipe.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.swipeanim));
                }
            }
        });

        // Fills the AR car list with every colour pack of all trims in the current view model, not
        // only the chosen car and body. The set drops duplicate packs, and the list is cleared,
        // filled and sorted inside one transaction before a single commit.
        v.findViewById(R.id.viewARButton).setOnClickListener(view -> {
            AppModel.instance.overlay.set(null);
            AppModel.instance.chosen = true;
            ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
            tx.clear();
            Set<CarColorPackModel> packs = new HashSet<>();
            for (final CarTrimModel trim : selectedViewModel.get().trims) {
                for (final CarColorModel col : trim.colors()) {
                    for (final CarColorPackModel pack : col.colorPacks()) {
                        packs.add(pack);
                    }
                }
            }
            tx.addAll(packs);
            tx.sort(new ColorPackComparator());
            tx.commit();
            AppModel.instance.overlay.set(null);
        });
        update();

    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        swipebtn.touch();
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        selectedViewModel.bind(this, m -> {
            modelListView.removeAllViews();
            models.clear();
            if (m != null) {
                models.addAll(m.models);
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final CarModel _model : models) {
                TextView txtModel = (TextView) inflater.inflate(R.layout.choose_body_color_model, modelListView, false);
                txtModel.setText(_model.getName());
                txtModel.setOnClickListener(view -> selectedModel.onNext(_model));
                modelListView.addView(txtModel);
            }
            Ln.d("now have " + models.size() + " models");
            if (models.size() > 0) {
                selectedModel.onNext(models.get(0));
            } else {
                selectedModel.onNext(null);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Binder.i.unbind(this);
    }

    private void update() {
        if (data.size() > 0) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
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
    public void onSaveInstanceState(final Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }

    public int getPage() {
        return page;
    }

    /**
     * When data is not empty, page must be a valid index into it; the header then shows that
     * colour's swatch and name.
     */
    public void setPage(final int page) {
        this.page = page;
        if (this.data.size() > 0) {
            colorContainer.setBackgroundColor(this.data.get(page).getColor().color);
            colorName.setText(this.data.get(page).getColor().name);
        }else{
            colorContainer.setBackgroundColor(0xFFFFFF);
        }
    }

    /**
     * Same effect as the choose button: selects the colour on the current page.
     */
    public void tryNext() {
        AppModel.instance.selectedColor.set(data.get(getPage()));
    }
}
