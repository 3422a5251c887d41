/*
 * Shows a six-page onboarding pager with a bottom slider that follows the swipe position. `init`
 * builds the pager from `pix` and adds `stuff`, which holds `botSlider` at the bottom. Tapping a
 * page moves to the next page, and tapping the last page sets the model's overlay to null. The
 * page listener passes fractional positions to `botSlider`. `onResume` marks onboarding as shown.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvivel.lists.AItemRenderer;
import de.belvivel.lists.PagerAdapter;
import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.view.BotSlider;

import java.util.ArrayList;

public class OnboardingOverlay extends AOverlay {

	private ViewPager viewPager;
	private RelativeLayout stuff;
	private BotSlider botSlider;
	private ArrayList<Item> pix;
	private PagerAdapter<Item, OnboardingItemRenderer> adapter;

	public OnboardingOverlay(Context context) {
		super(context);
	}

	public OnboardingOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OnboardingOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(LayoutInflater inflater) {
		Track.state("0_2_Onboarding").add("isdealer", AppModel.instance.isDealer() ? "dealer" : "non_dealer").track();

		viewPager = new ViewPager(getContext());
		// The pager fills the whole content area. `stuff`, added later, sits above it on the left.
		content.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pix = new ArrayList<>();
		pix.add(new Item(R.drawable.onboarding_1, R.string.onboarding_hl_1));
		pix.add(new Item(R.drawable.onboarding_2, R.string.onboarding_hl_2));
		pix.add(new Item(R.drawable.onboarding_3, R.string.onboarding_hl_3));
		pix.add(new Item(R.drawable.onboarding_4, R.string.onboarding_hl_4));
		pix.add(new Item(R.drawable.onboarding_5, R.string.onboarding_hl_5));
		pix.add(new Item(R.drawable.onboarding_6, R.string.onboarding_hl_6));
		adapter = new PagerAdapter<>(getContext(), R.layout.onboarding_item, pix, OnboardingItemRenderer.class);
		// For example, a tap on the last page (index 5) gives next = 6, which is not less than the
		// count of 6, so the overlay is set to null.
		adapter.onPageClickListener = item -> {
			Ln.d("click next");
			int next = viewPager.getCurrentItem() + 1;
			if (next >= adapter.getCount()) {
				AppModel.instance.overlay.set(null);
			} else {
				viewPager.setCurrentItem(next, true);
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The position plus the offset gives a fractional page. For example, halfway from
				// page 1 to page 2 it is 1.5, which moves the slider smoothly between marks.
				Ln.d("pos " + (position + positionOffset));
				botSlider.setPos(position + positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				Ln.d("page selected " + position);
				botSlider.setPos(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		stuff = new RelativeLayout(getContext());
		// Width is `overlayLeftSize - overlayDiff`, rounded to whole pixels; height fills the
		// overlay.
		content.addView(stuff, new FrameLayout.LayoutParams(Math.round(AppModel.overlayLeftSize - AppModel.overlayDiff), FrameLayout.LayoutParams.MATCH_PARENT));

		botSlider = new BotSlider(getContext());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.left_padding);
		rp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding);
		rp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.overlay_bottom_padding);
		stuff.addView(botSlider, rp);
		// One slider label per page. These six must stay in step with the six items in `pix`.
		botSlider.addItem("1/", null);
		botSlider.addItem("2/", null);
		botSlider.addItem("3/", null);
		botSlider.addItem("4/", null);
		botSlider.addItem("5/", null);
		botSlider.addItem("6/", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppModel.instance.setShownOnboarding(true);
		// `requestLayout` is posted to run after the current message, once the overlay is back on
		// screen.
		new Handler().post(()->{
			botSlider.requestLayout();
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean back() {
		return false;
	}

	/**
	 * Binds each `Item` to the page's image view and its text view.
	 */
	public static class OnboardingItemRenderer extends AItemRenderer<Item> {

		private final ImageView img;
		private final TextView tx;

		public OnboardingItemRenderer(View itemView) {
			super(itemView);
			img = itemView.findViewById(R.id.img);
			tx = itemView.findViewById(R.id.tx);
		}

		@Override
		protected void modelChanged(Item item) {
			img.setImageResource(item.img);
			tx.setText(item.tx);
		}
	}

	/**
	 * Holds a drawable resource id and a string resource id for one page.
	 */
	static final class Item {
		public int img;
		public int tx;

		public Item(int img, int tx) {
			this.img = img;
			this.tx = tx;
		}
	}
}
