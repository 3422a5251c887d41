/*
 * A scroll view that fills its list from a JSON array in the raw faq resource, with one FaqItem
 * per object built from its headline and text fields. The items are also kept in items, which
 * toggle walks to open only the selected one and to sum the collapsed heights above it. That sum
 * becomes the fixed target of a 600 ms scroll animation starting at the current position.
 */
package de.cydafen.app.overlays;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.belvivel.ui.scroller.CustomScrollView;
import de.cydafen.app.R;
import de.cydafen.app.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqViewOld extends CustomScrollView {
	
    private LinearLayout list;
    private FaqViewOld scrollview;
    private List<FaqItem> items = new ArrayList<FaqItem>();
    
	public FaqViewOld(Context context) {
		super(context);
        init();
	}

	public FaqViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public FaqViewOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}
	
	private void init () {
		LayoutInflater.from(getContext()).inflate(R.layout.faq, this);

		list = (LinearLayout) findViewById(R.id.list);
		list.setVerticalScrollBarEnabled(false);
		// scrollview points at this view itself and is what the animation listener scrolls.
		this.scrollview = this;
		try {
			JSONArray arr = new JSONArray(Util.readRawTextFile(getContext(), R.raw.faq));
			// A JSON error stops parsing at that entry; items added before it remain in the list.
			for (int ii=0;ii<arr.length();ii++) {
				JSONObject oo = arr.getJSONObject(ii);
				final FaqItem view = new FaqItem(getContext());
				view.setData(oo.getString("headline"), oo.getString("text"));
				View.OnClickListener l = new View.OnClickListener() { 
					@Override public void onClick(View v) { toggle(view); }
				};
				view.header.setOnClickListener(l);
				list.addView(view);
				items.add(view);
			}
		} catch (JSONException e) { e.printStackTrace(); }
		
	}
	
    
    private FaqItem selection;
    private ValueAnimator va;
    @Override protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    	super.onScrollChanged(x, y, oldx, oldy);
    }
    
    private void toggle(FaqItem item) {
        if (selection == item) {
            selection = null;
        } else {
            selection = item;
        }
    	int val = 0;
    	boolean stop = false;
    	// stop is set before the selected item's height would be added. With collapsed heights 80,
    	// 90 and 70, selecting the third item gives val 170.
    	for (FaqItem view : items) {
    		view.setOpen(view == selection);
    		if (view == selection) stop = true;
    		if (!stop) val += view.smallHeight;
    	}
    	if (va != null) va.cancel();
        if (selection != null) {
        	// The target is computed once, from collapsed heights, before the animation starts.
        	va = ValueAnimator.ofFloat(scrollview.getScrollY(), val);
    		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			@Override public void onAnimationUpdate(ValueAnimator animation) {
    				float val = ((Float) animation.getAnimatedValue()).floatValue();
    				scrollview.scrollTo(0, Math.round(val)); 
    			}
    		});
    		va.setDuration(600);
    		va.start();
        }
    }
    
    
    
}
