package de.cydafen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that can send a tap (a touch without a swipe) to a click listener instead of its
 * pages; swipes still page.
 */
public class CViewPager extends ViewPager {

    /**
     * Reports only taps to the listener.
     */
    private final GestureDetector tapDetector;
    private OnClickListener interceptClick;

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reached only while interceptClick is set, since the detector gets events only
                // then.
                interceptClick.onClick(CViewPager.this);
                return true;
            }
        });
    }

    /**
     * null hands taps back to the pages.
     */
    public void setInterceptClick(OnClickListener l) {
        interceptClick = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a listener is set, every gesture is taken from the pages; this pager's own
        // onTouchEvent still pages on a swipe.
        return interceptClick != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (interceptClick != null) {
            // The detector sees each event before paging does; super still gets every event, so
            // swipes page.
            tapDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
