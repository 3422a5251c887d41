/*
 * Runs a three-step exterior filter: pick a model, then a body color, then a color pack. Page 0
 * holds the model view, page 1 the color view and page 2 the pack view. On attach, both selections
 * are cleared and bindings are set up: a chosen model moves to page 1 and a chosen color moves to
 * page 2. A chosen pack replaces the contents of arCars and sets the overlay to null. A favourites
 * view can cover the pages and slider; back() closes it first. Three invisible tap zones sit under
 * the bottom slider, one per item. updatePositions feeds the same alpha to the slider.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.cydafen.app.ColorPackComparator;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarViewModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.view.BotSlider;
import de.cydafen.app.view.ChooseBodyColorView;
import de.cydafen.app.view.ChooseColorPackView;
import de.cydafen.app.view.ChooseFavView;
import de.cydafen.app.view.ChooseModelView;

public class ExteriorFilterOverlay extends PagedOverlay {
	public ExteriorFilterOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExteriorFilterOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExteriorFilterOverlay(Context context) {
		super(context);
	}

	private ChooseModelView chooseModelView;
	private ChooseBodyColorView chooseColorView;
	private BotSlider botSlider;
	private ChooseFavView favView;
	private ChooseColorPackView chooseColorPackView;
	/**
	 * Holds the tap strip and the slider. Its width is overlayLeftSize minus overlayDiff, rounded,
	 * so it covers only the left part of the overlay.
	 */
	private RelativeLayout stuff ;

	@Override
	protected void initPages(LayoutInflater inflater) {
		// The order of addPage calls sets the indices that page(n), the tap zones and the slider
		// items rely on.
		chooseModelView = new ChooseModelView(getContext());
		addPage(chooseModelView);

		chooseColorView = new ChooseBodyColorView(getContext());
		addPage(chooseColorView);

		chooseColorPackView = new ChooseColorPackView(getContext());
		addPage(chooseColorPackView);

		content.setBackgroundResource(R.drawable.shadebg);
        
        // Added to content after the pages, so it draws above them. It starts hidden and only the
        // fav button shows it.
        favView = new ChooseFavView(getContext());
        favView.setVisibility(View.GONE);
        content.addView(favView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        stuff = new RelativeLayout(getContext());
        content.addView(stuff, new FrameLayout.LayoutParams(
        		Math.round(AppModel.overlayLeftSize-AppModel.overlayDiff), 
        		LayoutParams.MATCH_PARENT));
        
        // invisible tap zones along the bottom, one per slider item
        LinearLayout botbg = new LinearLayout(getContext());
        // The strip is R.dimen.bot_h tall and pinned to the bottom, under the slider that is added
        // later.
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.bot_h));
        prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stuff.addView(botbg, prms);
        
        // Zero width with weight 1 on a shared params object, so the three zones each take a third
        // of the strip.
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        blp.weight = 1;
        View v = new View(getContext());
        v.setOnClickListener(c -> {
        	Ln.d("click 0 : "+_page);
        	// Zone 0 only pages backwards: from page 1 or 2 it returns to 0, and on page 0 it does
        	// nothing.
        	if(_page >0)page(0);
        });
		botbg.addView(v, blp);
        v = new View(getContext());
        v.setOnClickListener(c -> {
        	Ln.d("click 1 : "+_page);
        	if(_page >1)page(1);
			// Zone 1 jumps back only from page 2. On page 0 it does not page directly but calls
			// tryNext on the model view.
			if(_page == 0) {
				chooseModelView.tryNext();
			}
        });
		botbg.addView(v, blp);
        v = new View(getContext());
        v.setOnClickListener(c -> {
        	Ln.d("click 2 : "+_page);
        	// Zone 2 never calls page(). On pages 0 and 1 it calls tryNext on that page's view,
        	// and on page 2 it does nothing.
        	if(_page == 0) {
        		chooseModelView.tryNext();
        	}
        	if(_page == 1) {
        		chooseColorView.tryNext();
        	}
        });
		botbg.addView(v, blp);
		
		botSlider = new BotSlider(getContext());
		prms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prms.leftMargin = getResources().getDimensionPixelOffset(R.dimen.left_padding);
        prms.rightMargin = getResources().getDimensionPixelOffset(R.dimen.overlay_right_padding);
        prms.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.overlay_bottom_padding);
        stuff.addView(botSlider, prms);

		// Item order must match the page order above, because the slider's position follows the
		// same alpha that moves the pages.
		botSlider.addItem(getResources().getText(R.string.filter_navi_model), null);
		botSlider.addItem(getResources().getText(R.string.filter_navi_color), null);
		botSlider.addItem(getResources().getText(R.string.filter_navi_color_pack), null);

		// The fav button must already be in this view's hierarchy at this point. findViewById
		// would return null otherwise and this call would throw.
		findViewById(R.id.favButton).setOnClickListener(c-> {
			Ln.d("FAV");
			de.cydafen.app.Track.action("mostSelected").track();
			favView.setVisibility(View.VISIBLE);
			pages.setVisibility(View.GONE);
			botSlider.setVisibility(View.GONE);
		});
		
		// The relayout is posted to run after the current message, once the slider's items and
		// margins are in place.
		new Handler().post(()-> {
			botSlider.requestLayout();
		});
	}
	
	@Override
	public boolean back() {
		boolean ret = false;
		// While favourites are showing, back restores the pages and slider and returns true.
		// Otherwise the decision goes to the superclass.
		if(favView.getVisibility() == View.VISIBLE) {
			favView.setVisibility(View.GONE);
			pages.setVisibility(View.VISIBLE);
			botSlider.setVisibility(View.VISIBLE);
			ret = true;
		} else {
			ret = super.back();
		}
		return ret;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Both selections are cleared on every attach, so each pass starts with no model or color.
		// The null checks below ignore these resets, so they cause no paging.
		AppModel.instance.selectedColor.set(null);
		AppModel.instance.selectedModel.set(null);
		
		Binder.i.bind(this, AppModel.instance.selectedModel, (CarViewModel m)-> {
			if(m != null) {
				page(1);
			}
		});
		
		Binder.i.bind(this, AppModel.instance.selectedColor, (CarColorModel m)-> {
			if(m != null) {
				page(2);
			}
		});
		
		Binder.i.bind(this, chooseColorPackView.chosen, (CarColorPackModel m)-> {
			AppModel.instance.chosen = true;
			
			// In one transaction, arCars is emptied and gets only the chosen pack, sorted by
			// ColorPackComparator. Then the overlay value is set to null.
			AppModel.instance.arCars.beginTransaction()
			.clear()
			.add(m)
			.sort(new ColorPackComparator())
			.commit();
			
			AppModel.instance.overlay.set(null);
		});
	}
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the bindings made with this as owner in onAttachedToWindow.
		Binder.i.unbind(this);
	}
	

	@Override
	protected void updatePositions(float alpha) {
		super.updatePositions(alpha);
		
		botSlider.setPos(alpha);
		
	}
}
