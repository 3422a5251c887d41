/*
 * Checks that a vertical drag is claimed by the scroller when its bounds are offset from the
 * parent's origin.
 */
package de.belvivel.ui.scroller;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunScroller2Test {

    @Test
    public void dragNearTopOfOffsetScrollerIsIntercepted() {
        FunScroller2 scroller = new FunScroller2(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build()) {
            @Override
            protected int getItemCount() {
                return 3;
            }
        };
        // The top edge lies at 100, and getItemCount is overridden to give the scroller three
        // items.
        scroller.layout(0, 100, 200, 400);

        scroller.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A move 100 px down from the down point must be intercepted.
        assertTrue(scroller.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0)));
    }
}
