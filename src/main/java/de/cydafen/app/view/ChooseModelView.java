/*
 * Lets the user pick a car model from AppModel.instance.cars.viewModels in a wrap-around pager.
 * The pick is written to AppModel.instance.selectedModel after selectedColor is cleared. A
 * separate AR button instead loads every colour pack of every model into arCars. init runs from
 * every constructor: it wires the adapter, starts on the already selected model if there is one,
 * and keeps page in step with the pager. page is what the choose button, page taps and tryNext
 * read, and the swipe hint is active only when more than one model exists.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseModelView extends RelativeLayout implements IPage {

	private SwipeBtn swipebtn;
	private ViewPager viewPager;
	private PageAdapter adapter;

	private int page = 0;
	private TextView txHeadline;

	/**
	 * Refers to the shared viewModels list itself, so it reflects that list's contents rather than
	 * a copy taken here.
	 */
	private final List<CarViewModel> data = AppModel.instance.cars.viewModels;
	private TextView noswipe;
	private boolean clicked;

	public ChooseModelView(Context context) {
		super(context);
		init();
	}

	public ChooseModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChooseModelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Publishes the current model as selected after resetting the colour. The bounds check makes
	 * it do nothing when data is empty or page is out of range.
	 */
	public void tryNext() {
		AppModel.instance.selectedColor.set(null);
		if (page >= 0 && page < data.size()) {
			AppModel.instance.selectedModel.set(data.get(page));
		}
	}

	private void init() {
		final View v = LayoutInflater.from(getContext()).inflate(R.layout.choose_model_fragment, this);
		swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);
		noswipe = (TextView)findViewById(R.id.noswipeBtn);
		noswipe.setText(R.string.cta_swipe_ext_no_models);

		((ViewGroup.MarginLayoutParams)v.findViewById(R.id.chooseButton).getLayoutParams()).rightMargin =
				Math.round(AppModel.overlayDiff + getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding));

		// Colour is cleared first, so by the time selectedModel changes, selectedColor already
		// holds null. Only emptiness is checked, because the page listener keeps page within range
		// through the modulo.
		v.findViewById(R.id.chooseButton).setOnClickListener(view -> {
			AppModel.instance.selectedColor.set(null);
			if (data.size() > 0) {
				AppModel.instance.selectedModel.set(data.get(page));
			}
		});

		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setClipToPadding(false);
		viewPager.setClipChildren(false);
		// Negative margin plus disabled clipping lets neighbouring model pages overlap and show
		// beyond the pager's bounds.
		viewPager.setPageMargin(-Math.round(AppModel.overlayLeftSize * 0.15f));
		txHeadline = (TextView) v.findViewById(R.id.txHeadline);

		adapter = new PageAdapter(v.getContext(), R.layout.choose_model_item, data, ModelItemRenderer.class);
		// Only a tap on the page whose position equals page selects anything. Here the tapped item
		// itself is stored rather than data.get(page).
		adapter.onPageClickListener = (item, position) -> {
			if (position == page) {
				AppModel.instance.selectedColor.set(null);
				AppModel.instance.selectedModel.set(item);
			}
		};
		viewPager.setAdapter(adapter);

		// start in the middle of the infinite pager so it can be swiped both ways
		if (AppModel.instance.selectedModel.get() != null) {
			// With 3 models and the selected one at index 1, the pager starts at 3*500+1 = 1501.
			// Since 1501 % 3 = 1, page lands on that model.
			viewPager.setCurrentItem(data.size() * 500 + data.indexOf(AppModel.instance.selectedModel.get()));
		} else {
			viewPager.setCurrentItem(data.size() * 500);
		}

		if (data.size() == 0) {
			page = 0;
		} else {
			page = viewPager.getCurrentItem() % data.size();
		}
		// Swiping is meaningful only with two or more models. With 0 or 1, the swipe button is
		// deactivated and the no-swipe text is shown and animated. clearAnimation drops any
		// running animation before the new one starts.
		if (data.size() > 1) {
			swipebtn.setActive(true);
			if(noswipe != null){
				noswipe.setVisibility(INVISIBLE);
				noswipe.clearAnimation();
			}

		} else {
			swipebtn.setActive(false);
			if(noswipe != null){
				Ln.d("noswipe");
				noswipe.setVisibility(VISIBLE);
				noswipe.clearAnimation();
				noswipe.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.swipeanim));
			}
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (data.size() == 0) {
					page = 0;
				} else {
					page = position % data.size();
				}
				update();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Gathers every colour pack reachable through models, bodies, trims and colours. The
		// HashSet keeps a pack reached by several paths only once, by equals and hashCode, and the
		// list is then sorted with ColorPackComparator before commit.
		findViewById(R.id.viewARButton).setOnClickListener(view -> {
			AppModel.instance.chosen = true;
			ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
			tx.clear();
			Set<CarColorPackModel> packs = new HashSet<>();
			for (CarModel c : AppModel.instance.cars.models) {
				for (CarBodyModel b : c.bodys()) {
					for (CarTrimModel t : b.trims()) {
						for (CarColorModel col : t.colors()) {
							packs.addAll(col.colorPacks());
						}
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch pings the swipe button before children get the event.
		swipebtn.touch();
		return super.dispatchTouchEvent(ev);
	}

	private void update() {
		if (data.size() > 0) {
			// Shows the name of the model at page, and is skipped when there are no models.
			txHeadline.setText(data.get(page).name);
		}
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

	public static class ModelItemRenderer extends AItemRenderer<CarViewModel> {

		private final ImageView img;

		public ModelItemRenderer(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			img.setScaleX(1.1f);
			img.setScaleY(1.1f);
		}

		@Override
		protected void modelChanged(CarViewModel model) {
			img.setTag(model);

			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.build();
			imageLoader.displayImage("file://" + model.img, img, options);
		}
	}

	static class PageAdapter extends InfinitePagerAdapter<CarViewModel, ModelItemRenderer> {

		public PageAdapter(Context context, int layoutResourceId, List<CarViewModel> data, Class<ModelItemRenderer> clazz) {
			super(context, layoutResourceId, data, clazz);
		}

		@Override
		public float getPageWidth(int position) {
			// Page width is the same fraction as in the favourites pager, so the next model peeks
			// in at the edge.
			return 1f - AppModel.overlayDiff / AppModel.overlayLeftSize;
		}
	}
}
