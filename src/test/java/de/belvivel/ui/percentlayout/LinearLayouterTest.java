/*
 * Checks, under Robolectric, how the horizontal layouter of PercentLayout shares the row's width
 * between its children.
 */
package de.belvivel.ui.percentlayout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinearLayouterTest {

    @Test
    public void earlierMarginsTakeSpaceFromLaterChildren() {
        PercentLayout layout = new PercentLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        layout.setLayouter(PercentLayout.HORIZONTAL);
        PercentLayout.LayoutParams first = new PercentLayout.LayoutParams(100, 50);
        first.leftMargin = 20;
        first.rightMargin = 20;
        layout.addView(new View(RuntimeEnvironment.getApplication()), first);
        View second = new View(RuntimeEnvironment.getApplication());
        // MATCH_PARENT here gets the rest of the row, not the full width.
        layout.addView(second, new PercentLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));

        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Of 300 px, the first child takes 100 plus margins of 20 and 20, 140 in all, which leaves
        // 160 for the second child.
        assertEquals(160, second.getMeasuredWidth());
    }
}
