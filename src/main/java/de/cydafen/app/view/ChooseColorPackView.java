/*
 * Shows the colour packs of one car colour as a side-scrolling, seemingly endless pager of images
 * and lets the user either choose the current pack or send packs to the AR view. While attached,
 * the view follows AppModel.instance.selectedColor: each new colour refills the shared data list,
 * rebuilds the adapter and resets the page. The page index, the headline and the choose button all
 * read the same data list and page field. Picking one pack, all packs, or choosing through the
 * chosen subject are the three exits.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.collection.ListTransaction;
import de.belvivel.lists.AItemRenderer;
import de.belvivel.lists.InfinitePagerAdapter;
import de.belvivel.log.Ln;
import de.cydafen.app.ColorPackComparator;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.overlays.IPage;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class ChooseColorPackView extends RelativeLayout implements IPage {

    /**
     * Emits the pack on screen when the choose button is pressed; subscribers decide what happens
     * next.
     */
    public final PublishSubject<CarColorPackModel> chosen = PublishSubject.create();
    private View arButton, fakeclick, noswipe;
    private ViewPager viewPager;
    private TextView txHeadline;
    private PagerAdapter adapter;
    /**
     * Index into data, always reduced modulo data.size(), not the raw pager position.
     */
    private int page = 0;
    private SwipeBtn swipebtn;
    /**
     * Mutated in place by setModel and shared with the adapter, so the renderers, the listeners
     * and update all see the same list.
     */
    private final List<CarColorPackModel> data = new ArrayList<>();

    /**
     * Binds one pack to one pager page by loading its image and making that image a shortcut to
     * AR.
     */
    public static class ColorPackItemRenderer extends AItemRenderer<CarColorPackModel> {

        private final ImageView img;

        public ColorPackItemRenderer(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
        }

        @Override
        protected void modelChanged(final CarColorPackModel m) {
            Ln.d("loading " + m.img);
            img.setOnClickListener(view -> {
                Ln.d("click " + m);
                // A tap on an image puts only that single pack into arCars, sorted through the
                // same comparator as the other AR paths, then clears the overlay.
                AppModel.instance.chosen = true;
                final ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
                tx.clear();
                tx.add(m);
                tx.sort(new ColorPackComparator());
                tx.commit();
                AppModel.instance.overlay.set(null);
            });
            final ImageLoader imageLoader = ImageLoader.getInstance();
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .build();
            // m.img is a local file path, so the loader gets a file URI, and memory caching keeps
            // paging back and forth from reloading it.
            imageLoader.displayImage("file://" + m.img, img, options);
        }
    }

    /**
     * The IPage lifecycle callbacks below do nothing; the view's state is driven by window attach
     * and detach instead.
     */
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

    public ChooseColorPackView(Context context) {
        super(context);
        init();
    }

    public ChooseColorPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseColorPackView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each emission of selectedColor goes through setModel, so the pager always reflects the
        // latest colour while the view is on screen.
        AppModel.instance.selectedColor.bind(this, m -> {
            this.setModel(m);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the bind in onAttachedToWindow, both keyed on this view, so a detached view
        // stops reacting to colour changes.
        Binder.i.unbind(this);
    }

    public void setModel(final CarColorModel model) {
        data.clear();
        if (model != null) data.addAll(model.colorPacks());
        // A new adapter is created because data was changed in place and the pager must rebuild
        // its pages for the new list.
        adapter = new PageAdapter(getContext(), R.layout.choose_model_item, data, ColorPackItemRenderer.class);
        viewPager.setAdapter(adapter);
        if (data.size() > 1) {
            swipebtn.setActive(true);
            // Starting deep into the position range lets the user swipe both ways; with 3 packs
            // the pager starts at 1500 and page is 1500 % 3 = 0, the first pack.
            viewPager.setCurrentItem(data.size() * 500, false);
            page = viewPager.getCurrentItem() % data.size();
            // With several packs the full-screen fake click is disabled so swipes reach the pager.
            fakeclick.setOnClickListener(null);
            if (noswipe != null) {
                noswipe.setVisibility(INVISIBLE);
                noswipe.clearAnimation();
            }
        } else {
            // With zero or one pack swiping is pointless, so the swipe hint is turned off and a
            // tap anywhere sends the whole list, at most one pack, to AR.
            swipebtn.setActive(false);
            viewPager.setCurrentItem(0, false);
            page = 0;
            fakeclick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppModel.instance.chosen = true;
                    final ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
                    tx.clear();
                    tx.addAll(data);
                    tx.sort(new ColorPackComparator());
                    tx.commit();
                    AppModel.instance.overlay.set(null);
                }
            });
            if (noswipe != null) {
                Ln.d("noswipe");
                noswipe.setVisibility(VISIBLE);
                noswipe.clearAnimation();
                // The animated no-swipe hint runs only in the single-pack case; clearAnimation
                // first restarts it cleanly.
                noswipe.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.swipeanim));
            }
        }
        update();
    }

    private void init() {
        final View v = LayoutInflater.from(getContext()).inflate(
                R.layout.choose_model_fragment, this);
        // The favourite button of the shared layout is hidden for colour packs.
        v.findViewById(R.id.favButton).setVisibility(GONE);
        fakeclick = findViewById(R.id.fakeclick);
        swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);
        swipebtn.setText(R.string.cta_swipe_ext_combinations);
        noswipe = findViewById(R.id.noswipeBtn);
        final MarginLayoutParams l = (MarginLayoutParams) v.findViewById(R.id.chooseButton).getLayoutParams();
        // Keeps the choose button clear of the overlay's right edge by adding overlayDiff to the
        // padding dimension.
        l.rightMargin = (Math.round(AppModel.overlayDiff + getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding)));
        v.findViewById(R.id.chooseButton).setOnClickListener(view -> {
            chosen.onNext(data.get(page));
        });
        arButton = v.findViewById(R.id.viewARButton);
        arButton.setOnClickListener(view -> {
            AppModel.instance.chosen = true;
            final ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
            tx.clear();
            tx.addAll(data);
            tx.sort(new ColorPackComparator());
            tx.commit();
            AppModel.instance.overlay.set(null);
        });
        ((TextView) v.findViewById(R.id.subline)).setText(R.string.filter_hl_color_pack);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // A negative margin of 15% of overlayLeftSize pulls neighbouring pages over each other;
        // with clipping off they stay drawn outside the pager's bounds.
        viewPager.setPageMargin(-Math.round(AppModel.overlayLeftSize * 0.15f));
        txHeadline = (TextView) v.findViewById(R.id.txHeadline);
        adapter = new PageAdapter(v.getContext(), R.layout.choose_model_item, data, ColorPackItemRenderer.class);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the large pager position back to a pack, for example position 1501 with 3
                // packs gives page 1.
                page = position % data.size();
                update();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        update();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // SwipeBtn is notified of every touch before normal dispatch, including touches that
        // children consume.
        swipebtn.touch();
        return super.dispatchTouchEvent(event);
    }

    private void update() {
        // Guards the empty list so a colour without packs leaves the headline as it was.
        if (data.size() > 0) {
            txHeadline.setText(data.get(page).getName());
        }
    }

    static class PageAdapter extends InfinitePagerAdapter<CarColorPackModel, ColorPackItemRenderer> {

        public PageAdapter(Context context, int layoutResourceId,
                  List<CarColorPackModel> data, Class<ColorPackItemRenderer> clazz) {
            super(context, layoutResourceId, data, clazz);
        }

        @Override
        public float getPageWidth(int position) {
            // Pages are narrower than the pager; with overlayDiff 100 and overlayLeftSize 500 each
            // page takes 0.8 of the width, leaving room for the next page to show.
            return (1 - AppModel.overlayDiff
                    / AppModel.overlayLeftSize);
        }
    }
}
