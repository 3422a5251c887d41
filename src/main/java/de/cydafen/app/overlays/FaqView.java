/*
 * Builds a scrollable FAQ screen from the faq layout. Three buttons open fixed videos, and a list
 * is filled from numbered string resources with optional chapter headlines and expandable question
 * items. Tapping an item header calls toggle, which opens that item, closes the others and
 * animates the scroll view toward it; tapping the open item again closes everything without
 * scrolling. Every touch reaching this view is reported to the swipe button first.
 */
package de.cydafen.app.overlays;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.util.Util;
import de.cydafen.app.view.SwipeBtn;

public class FaqView extends FrameLayout {
	
    private ScrollView scrollview;
    private LinearLayout list;
    private SwipeBtn swipebtn;
    
	public FaqView(Context context) {
		super(context);
        init();
	}

	public FaqView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public FaqView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}
	
	/**
	 * Runs from each constructor, so the child views used later by toggle and dispatchTouchEvent
	 * are looked up before any event can arrive.
	 */
	private void init () {
		LayoutInflater.from(getContext()).inflate(R.layout.faq, this);
		
		scrollview = (ScrollView) findViewById(R.id.scrollView);
		
		swipebtn = (SwipeBtn) findViewById(R.id.swipeBtn);
		swipebtn.setActive(true);
		
		findViewById(R.id.btn1).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			openVideo(getResources().getString(R.string.faq_btn_url_1), "Full Link");
		}});

		findViewById(R.id.btn2).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			openVideo(getResources().getString(R.string.faq_btn_url_2), "Connect App");
		}});

		findViewById(R.id.btn3).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			openVideo(getResources().getString(R.string.faq_btn_url_3), "Suv Info");
		}});
		
		list = (LinearLayout) findViewById(R.id.list);
		list.setVerticalScrollBarEnabled(false);
		try {
			Resources r = getResources();
			// entries are read one by one until a missing resource ends the loop
			for (int ii=1;ii<999;ii++)  {
				// Headline and copy are read outside the inner try, so a failure on either ends
				// the whole loop through the outer catch; entries built before that point stay in
				// the list.
				String headline = Util.string(r, "faq_"+ii + "_hl");
				String copy = Util.string(r, "faq_"+ii + "_cpy");
				String chapterhl = null;               
				boolean subchapter = false;            
				// A level-1 chapter headline wins. Only if reading it fails is a level-2 one
				// tried, which is marked as a subchapter and drawn grey instead of red. When
				// neither exists, the entry has no chapter heading.
				try {                                  
					chapterhl = Util.string(r, "faq_"+ii + "_chapter_hl_1");			
				} catch (Exception e) {				   
					try {                              
						chapterhl = Util.string(r, "faq_"+ii + "_chapter_hl_2");		
						subchapter = true;             
					} catch (Exception ex2) {}		   
				}
				if (chapterhl != null) {			
					CustomTextView tx = new CustomTextView(getContext());
					tx.setCustomFont(getResources().getString(R.string.meta_condensed_bold));
					tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_normal));
					tx.setTextColor(getResources().getColor(subchapter ? R.color.grey : R.color.seat_red));
					tx.setText(chapterhl);
					tx.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacer_margin), 0, getResources().getDimensionPixelOffset(R.dimen.menu_spacing));
					list.addView(tx);
				}
				// An entry with an empty headline or copy gets no item, but a chapter headline
				// with the same number is still added above.
				if (headline != null && headline.length() > 0 && copy != null && copy.length() > 0) {
					final FaqItem view1 = new FaqItem(getContext());
					view1.setData(headline, copy);
					view1.header.setOnClickListener(new OnClickListener() { 
						@Override public void onClick(View v) { toggle(view1); }
					});
					list.addView(view1);
				}
			}
		} catch (Exception e) { Ln.d("didnt find: "+e.getMessage()); }
		

	}
	
	/**
	 * Does nothing when url is null, empty or the literal text "null". The url is used as a video
	 * id, as the fallback appends it to a watch URL. The player path casts the context to
	 * Activity, so this view needs an Activity context.
	 */
	public void openVideo(String url, String trackName) {
		if (url != null && url.length() > 0 && !"null".equals(url)) {
			Track.action("videoClicks").add("id", url).addExtCombo().add("video", trackName).track();
			if (YouTubeIntents.canResolvePlayVideoIntent(getContext())) {
	    		Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) getContext(), "YOUR_YOUTUBE_API_KEY", url, 0, true, false);
	            getContext().startActivity(intent);
			} else {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url)));
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		swipebtn.touch();
		return super.dispatchTouchEvent(ev);
	}
	
    /**
     * selection is the open item or null; oldpos is the scroll position captured when the latest
     * scroll animation started.
     */
    private FaqItem selection;
    private int oldpos;
    private ValueAnimator va;
    private void toggle(FaqItem item) {
        // Tapping the already open item clears the selection, so every item closes.
        if (selection == item) {
            selection = null;
        } else {
            selection = item;
        }
        int val = 0;
        boolean stop = false;

        for (int ii=0;ii<list.getChildCount();++ii)
        {
            View v = list.getChildAt(ii);
            if (v instanceof FaqItem) {
            	FaqItem view = (FaqItem)v;
            	// Each FaqItem is updated here, so at most one stays open.
            	view.setOpen(view == selection);
	    		if (view == selection) stop = true;
	    		if (!stop) val += view.smallHeight;
            } else if (!stop) val += v.getHeight(); 
        }
        // Cancelling first stops an earlier animation from scrolling on, and from reading
        // selection after it has been cleared.
        if (va != null) va.cancel();
        if (selection != null) {
        	oldpos = scrollview.getScrollY();
        	va = ValueAnimator.ofFloat(0, 1);
    		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			@Override public void onAnimationUpdate(ValueAnimator animation) {
    				float val = ((Float) animation.getAnimatedValue()).floatValue();
    				// selection.getTop() is read on each frame, so the target follows the layout
    				// while items open and close. For example, oldpos 100 and top 500 at fraction
    				// 0.5 give 300.
    				scrollview.scrollTo(0, Math.round(oldpos + ((selection.getTop()-oldpos) * val))); 
    			}
    		});
    		va.setDuration(800);
    		va.start();
        }
    }
    
    
    
}
