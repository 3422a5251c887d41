/*
 * Builds a sales information overlay from string resources whose keys start with "si_", then the
 * model's salesInfoType, then "_". init tracks the page view, fills the headline, subline and
 * background image, and then adds numbered text sections, bullet points, features and legal text
 * to the stuff container. Below that it wires the test drive, dealer and configurator buttons,
 * which open URLs from the current market. Any touch anywhere on the overlay is first reported to
 * the swipe button.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.util.Util;
import de.cydafen.app.view.SwipeBtn;

public class SalesInfoOverlay extends WideOverlay {

	private TextView headline;
	private TextView subline;
	private LinearLayout stuff;
	
	private SwipeBtn swipebtn;

	public SalesInfoOverlay(Context context) {
		super(context);
	}

	public SalesInfoOverlay(Context context, AttributeSet as) {
		super(context, as);
	}

	public SalesInfoOverlay(Context context, AttributeSet as, int style) {
		super(context, as, style);
	}


	@Override protected void init(LayoutInflater inflater) {
		// The layout must provide every id looked up below; a missing view makes the casts or
		// listener calls fail.
		inflater.inflate(R.layout.sales_info_overlay, content);

		headline = (TextView) findViewById(R.id.txHeadline);
		subline = (TextView) findViewById(R.id.subline);
		stuff = (LinearLayout) findViewById(R.id.stuff);
		swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);
		swipebtn.setActive(true);

		try {
			// A null type throws on equals, and the outer catch then skips all content building
			// below.
			String type = AppModel.instance.salesInfoType;
			if (type.equals("1_2_4") || type.equals("1_3_4"))
				Track.state("1_2_2_Sales_info_page_IBIZA_Connect").track();
			else if (type.equals("2_1_4") || type.equals("2_2_4") || type.equals("2_3_4") || type.equals("2_2_3"))
				Track.state("1_2_3_Sales_info_page_LEON_Connect").track();
			else if (type.equals("3_1_4"))
				Track.state("1_2_4_Sales_info_page_TOLEDO_Connect").track(); 
			else Track.state("1_1_1_Sales_info_page").track();
		
			// For a type of "2_1_4", the prefix is "si_2_1_4_" and the image key is
			// "si_2_1_4_img".
			String ty_ = "si_" + AppModel.instance.salesInfoType + "_";
			Resources r = getResources();

			// Content is built only when an image string exists for this type; otherwise it just
			// logs and the overlay stays empty.
			if (Util.hasRes(R.string.class, ty_+"img")) {
				headline.setText(Util.string(r, ty_+"hl"));
				subline.setText(Util.string(r, ty_+"sl"));
				ImageView img = (ImageView) findViewById(R.id.rbg);
				ImageLoader loader = ImageLoader.getInstance();
				// The image string is upper-cased and loaded from the app assets as a .jpg.
				loader.displayImage("assets://" + Util.string(r, ty_+"img").toUpperCase() + ".jpg", img);

				// Section counter, starting at 1. After the loop it holds the first index whose
				// lookup failed.
				int ii=1;
				try {
					// adds sections until a string resource is missing
					while (true) {
						CustomTextView hl = new CustomTextView(getContext());
						hl.setCustomFont(getResources().getString(R.string.meta_thin));
						hl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_big));
						hl.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin_big), getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
						hl.setTextColor(getResources().getColor(R.color.dark_grey));
						// A missing headline throws before anything is added, so that section
						// leaves no view. If the headline exists but its copy is missing, the
						// headline alone stays in the list.
						hl.setText(Util.string(r, ty_+"sub_hl_"+ii));
						stuff.addView(hl);

						CustomTextView cpy = new CustomTextView(getContext());
						cpy.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
						cpy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
						cpy.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
						cpy.setTextColor(getResources().getColor(R.color.dark_grey));
						cpy.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
						cpy.setText(Util.string(r, ty_+"sub_cpy_"+ii));
						stuff.addView(cpy);
						
						ii++;
					}
				} catch (Exception ex) {
					// If sections 1 and 2 exist and sub_hl_3 is missing, ii is now 3 at this
					// point.
					Ln.d("didnt find: " + ex.getMessage());

					try {
						// section bullet points
						LinearLayout lin = new LinearLayout(getContext());
						lin.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
						lin.setOrientation(LinearLayout.VERTICAL);
						// The bullet container is added before any bullet is found, so it may
						// remain empty.
						stuff.addView(lin, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

						// The loop stops at the first missing bullet, or after 99 bullets at most.
						for (int bp = 1; bp < 100; bp++) {
							// hor container for bullet point
							LinearLayout hor = new LinearLayout(getContext());
							hor.setOrientation(LinearLayout.HORIZONTAL);

							// bullet point dot
							ImageView iv = new ImageView(getContext());
							iv.setImageResource(R.drawable.dot);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER_VERTICAL;
							lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.spacer_margin);
							hor.addView(iv, lp);

							// point
							CustomTextView v = new CustomTextView(getContext());
							v.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
							v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
							v.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
							// Bullet keys reuse ii, the index after the last full section, e.g.
							// "si_2_1_4_sub_cpy_3_bp_1". A missing key throws here, so the
							// half-built row is never added.
							v.setText(Util.string(r, ty_+"sub_cpy_"+ii+"_bp_"+bp));
							lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							hor.addView(v, lp);

							lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lin.addView(hor, lp);
						}
					} catch (Exception exx) {
						Ln.d("didnt find " + exx.getMessage());
					}

					// features
					try {
						// Features and legal each have their own try block, so a failure in one
						// does not hide the other.
						String cpy = Util.string(r, ty_+"features_cpy");
						// A null or whitespace-only string adds no heading.
						if (null!=cpy && cpy.trim().length()>0) {
							CustomTextView hl = new CustomTextView(getContext());
							hl.setCustomFont(getResources().getString(R.string.meta_thin));
							hl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_big));
							hl.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin_big), getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
							hl.setTextColor(getResources().getColor(R.color.dark_grey));
							hl.setText(R.string.si_features_hl);
							stuff.addView(hl);

							CustomTextView v = new CustomTextView(getContext());
							v.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
							v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
							v.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
							v.setTextColor(getResources().getColor(R.color.dark_grey));
							v.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
							v.setText(cpy);
							stuff.addView(v);
						}
					} catch (Exception exx) { Ln.d("no features " + exx.getMessage()); } // not everyone has features

					// legal
					try {
						// Legal text gets the same heading and copy styling as features, plus a
						// fixed appendix line below it.
						String cpy = Util.string(r, ty_+"legal_cpy");
						if (null!=cpy && cpy.trim().length()>0) {
							CustomTextView hl = new CustomTextView(getContext());
							hl.setCustomFont(getResources().getString(R.string.meta_thin));
							hl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_big));
							hl.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin_big), getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
							hl.setTextColor(getResources().getColor(R.color.dark_grey));
							hl.setText(R.string.si_legal_hl);
							stuff.addView(hl);

							CustomTextView v = new CustomTextView(getContext());
							v.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
							v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
							v.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
							v.setTextColor(getResources().getColor(R.color.dark_grey));
							v.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
							v.setText(cpy);
							stuff.addView(v);

							CustomTextView appendix = new CustomTextView(getContext());
							appendix.setCustomFont(getResources().getString(R.string.meta_condensed_medium));
							appendix.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
							appendix.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin), getResources().getDimensionPixelOffset(R.dimen.overlay_big_right_padding), 0);
							appendix.setTextColor(getResources().getColor(R.color.dark_grey));
							appendix.setText(R.string.si_legal_appendix);
							stuff.addView(appendix);
						}
					} catch (Exception exx) { Ln.d("no legal " + exx.getMessage()); } // not everyone has legal
				}
			}
			else {
				Ln.d("couldnt find " + AppModel.instance.salesInfoType);
			}
		} catch(Exception ex) {
			// Catches anything left over from tracking or content building, so the buttons below
			// are still wired.
			Ln.e(ex);
		}
		
		// Only the two buttons are hidden for a dealer. Their listeners are still set below.
		if (AppModel.instance.isDealer()) {
			findViewById(R.id.driveButton).setVisibility(View.GONE);
			findViewById(R.id.dealerButton).setVisibility(View.GONE);
		}

		// Opens the market's test drive URL with an ACTION_VIEW intent.
		findViewById(R.id.driveButton).setOnClickListener(v -> {
			Track.dealerClick("testDrive");

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(AppModel.instance.getMarket().testDriveUrl));
			getContext().startActivity(i);
		});

		findViewById(R.id.dealerButton).setOnClickListener(v->{
			Track.dealerClick("findADealer");

			MarketModel m = AppModel.instance.getMarket();
			// With no dealer-finder API token, or only whitespace, it opens the dealer finder URL.
			// Otherwise it switches the app overlay to DEALER.
			if (null==m.dealerFindApiToken || m.dealerFindApiToken.trim().length()==0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(AppModel.instance.getMarket().dealerFinderUrl));
				getContext().startActivity(i);
			}
			else {
				AppModel.instance.overlay.set(AppModel.Overlay.DEALER);
			}
		});

		// Tracks the click with its location and opens the market's configurator URL in a viewer.
		findViewById(R.id.configuratorButton).setOnClickListener(view-> {
			Track.action("carConfigurator")
					.add("located","secondLevel")
					.addExtCombo().track();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(AppModel.instance.getMarket().urlConfigurator));
			getContext().startActivity(browserIntent);

		});
	}
	

	/**
	 * Called before normal dispatch for every touch event, including moves and releases, not only
	 * taps.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		swipebtn.touch();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Never handles the back press itself, so it is always passed on to the caller.
	 */
	@Override public boolean back() {
		return false;
	}
}
