/*
 * Checks how the custom text views measure with a narrow font, how they handle a line height set
 * twice, and how they apply a drop cap set after a first layout, all under Robolectric.
 */
package de.belvivel.ui.text;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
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
public class TextViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void narrowFontWidenedOnlyForRightGravity() {
        CustomTextView plain = new CustomTextView(app);
        plain.setText("Narrow text");
        CustomTextView narrow = new CustomTextView(app);
        narrow.setCustomFont("CaslonItalicWithSwashesStd.otf");
        narrow.setText("Narrow text");
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        plain.measure(unspecified, unspecified);
        narrow.measure(unspecified, unspecified);
        // Neither view sets a gravity, so the narrow font, which per the test name is widened only
        // for right gravity, must measure as wide as the default font.
        assertEquals(plain.getMeasuredWidth(), narrow.getMeasuredWidth());
    }

    @Test
    public void lineHeightSetTwiceKeepsTarget() {
        CustomTextView view = new CustomTextView(app);
        view.setLineHeight("40px");
        view.setLineHeight("40px");
        // A second identical setting must not change the result: 40px gives a line height of 40.
        assertEquals(40, view.getLineHeight());
    }

    @Test
    public void dropCapSetAfterLayoutIsApplied() {
        FancyTextView view = new FancyTextView(app, Robolectric.buildAttributeSet().build());
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 200));
        view.setText("Once upon a time");
        // The first pass lays out text without a drop cap, and the second must pick up the
        // character and size set in between, leaving exactly one DropCapSpan.
        layout(view);
        view.setDropCapChar("O");
        view.setDropCapSize(40);
        layout(view);
        SpannableString text = new SpannableString(view.getText());
        assertEquals(1, text.getSpans(0, text.length(), DropCapSpan.class).length);
    }

    /**
     * Gives the view an exact 300 by 200 px measure and the matching bounds.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
    }
}
