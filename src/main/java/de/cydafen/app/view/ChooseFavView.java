/*
 * Shows the colour packs flagged highlight from AppModel.instance.cars.colorPacks in a wrap-around
 * pager, keeps the headline on the current pack's car name, and on choosing replaces
 * AppModel.instance.arCars with that single pack. init runs from every constructor: it fills data,
 * wires the adapter, jumps to a middle page and then tracks the current selection in page. The
 * choose button and page taps both read page. The IPage lifecycle callbacks do nothing here.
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
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.overlays.IPage;

import java.util.ArrayList;
import java.util.List;

public class ChooseFavView extends RelativeLayout implements IPage {

	private SwipeBtn swipebtn;
	private ViewPager viewPager;
	private PageAdapter adapter;

	/**
	 * Index into data of the current pager item, taken as pager position modulo data size; it is 0
	 * when data is empty.
	 */
	private int page = 0;
	private TextView txHeadline;

	/**
	 * Holds only the highlighted packs gathered in init, and is filled before the adapter that
	 * shows it is built.
	 */
	private final List<CarColorPackModel> data = new ArrayList<>();

	public ChooseFavView(Context context) {
		super(context);
		init();
	}

	public ChooseFavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChooseFavView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.choose_fav_fragment, this);
		swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);

		((ViewGroup.MarginLayoutParams)v.findViewById(R.id.chooseButton).getLayoutParams()).rightMargin =
				Math.round(AppModel.overlayDiff + getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding));

		// Replaces the contents of arCars with only the current pack through a transaction, sorts,
		// commits, and then sets the overlay property to null. The size check keeps data.get(page)
		// from failing when data is empty.
		v.findViewById(R.id.chooseButton).setOnClickListener(view -> {
			if (data.size() > page) {
				AppModel.instance.chosen = true;
				ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
				tx.clear();
				tx.add(data.get(page));
				tx.sort(new ColorPackComparator());
				tx.commit();
				AppModel.instance.overlay.set(null);
			} else {
				Ln.e("trying to choose page " + page + " on data size of " + data.size());
			}
		});

		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setClipToPadding(false);
		viewPager.setClipChildren(false);
		// A negative margin of 15% of overlayLeftSize makes neighbouring pages overlap. Clipping
		// is turned off just above, so those neighbours are drawn outside the pager's own bounds.
		viewPager.setPageMargin(-Math.round(AppModel.overlayLeftSize * 0.15f));
		txHeadline = (TextView) v.findViewById(R.id.txHeadline);

		data.clear();
		for (CarColorPackModel cp : AppModel.instance.cars.colorPacks) {
			if (cp.highlight) {
				data.add(cp);
			}
		}

		adapter = new PageAdapter(v.getContext(), R.layout.choose_model_item, data, FavItemRenderer.class);
		// A tap acts only when the tapped position equals page; taps on other pages do nothing.
		// Unlike the choose button, this path commits arCars without sorting.
		adapter.onPageClickListener = (item, position) -> {
			if (position == page) {
				AppModel.instance.chosen = true;
				ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
				tx.clear();
				tx.add(data.get(page));
				tx.commit();
				AppModel.instance.overlay.set(null);
			}
		};
		viewPager.setAdapter(adapter);

		// start in the middle of the infinite pager so it can be swiped both ways
		if (AppModel.instance.selectedModel.get() != null) {
			// With 4 packs and the selected item at index 2, this goes to 4*500+2 = 2002. Since
			// 2002 % 4 = 2, page matches that item and many pages remain on either side.
			viewPager.setCurrentItem(data.size() * 500 + data.indexOf(AppModel.instance.selectedModel.get()));
		} else {
			viewPager.setCurrentItem(data.size() * 500);
		}

		// Guards the modulo against division by zero when no pack is highlighted.
		if (data.size() == 0) {
			page = 0;
		} else {
			page = viewPager.getCurrentItem() % data.size();
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
		update();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch reaching this view or its children notifies the swipe button before normal
		// dispatch runs, so it fires even when a child consumes the event.
		swipebtn.touch();
		return super.dispatchTouchEvent(ev);
	}

	private void update() {
		if (data.size() > 0) {
			// Runs at start and on each page change, and is skipped when data is empty so
			// data.get(page) cannot fail.
			txHeadline.setText(data.get(page).car.getName());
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

	/**
	 * Binds one colour pack to the page image, which is drawn 10% larger than its view.
	 */
	public static class FavItemRenderer extends AItemRenderer<CarColorPackModel> {

		private final ImageView img;

		public FavItemRenderer(View itemView) {
			super(itemView);
			img = (ImageView) itemView.findViewById(R.id.img);
			img.setScaleX(1.1f);
			img.setScaleY(1.1f);
		}

		@Override
		protected void modelChanged(CarColorPackModel model) {
			img.setTag(model);

			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.build();
			imageLoader.displayImage("file://" + model.img, img, options);
		}
	}

	static class PageAdapter extends InfinitePagerAdapter<CarColorPackModel, FavItemRenderer> {

		public PageAdapter(Context context, int layoutResourceId, List<CarColorPackModel> data, Class<FavItemRenderer> clazz) {
			super(context, layoutResourceId, data, clazz);
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes this fraction of the pager width so the next page shows at the edge;
			// for example, 1 - 100/500 = 0.8.
			return 1f - AppModel.overlayDiff / AppModel.overlayLeftSize;
		}
	}
}
