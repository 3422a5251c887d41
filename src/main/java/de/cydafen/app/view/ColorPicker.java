/*
 * Shows a row of color stripes and turns taps into selections. Layout packs the children left to
 * right by their current widths. Touches are shifted along a 74° slant to find the stripe under
 * them. A first tap widens that stripe to the inner width and shrinks the rest to share what is
 * left; tapping the chosen stripe again emits its model on selected. setWW must run before
 * setModel, since all widths derive from cpwidth.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.belvivel.log.Ln;

import java.util.List;

import rx.subjects.PublishSubject;

public class ColorPicker extends FrameLayout {

    /**
     * Also fed by every interior stripe's own selected subject.
     */
    public final PublishSubject<ColorViewModel> selected = PublishSubject.create();
    private float initialX;
    private float initialY;
    private boolean down;
    private int cpwidth;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setWW(int w) {
        cpwidth = w;
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Positions come from each child's current width, so the stripes stay flush while their
        // widths animate.
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ColorView v = (ColorView) getChildAt(i);
            v.setX(x);
            x += v.getWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // Shift the touch point along the 74° slant so it matches the slanted color stripes
        double alpha = Math.toRadians(74);
        // Example: height 300 and a tap at x 400, y 100 give h 200; tan 74° is about 3.49, so the
        // slant is about 57 and click_x is 343.
        double h = getHeight() - y;
        double slant = h / Math.tan(alpha);
        double click_x = Math.round(x - slant);

        // Without children the gesture is not claimed; otherwise every event is consumed here and
        // none is passed on to the children.
        if (getChildCount() == 0)
            return false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                initialX = x;
                initialY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (down) {
                    int tx = 0;

                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (click_x >= tx && click_x < tx + child.getWidth()) {
                            Ln.d("clicking " + i);
                            click((ColorView) child, i);
                            child.performClick();
                            return true;
                        }
                        tx += child.getWidth();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                down = false;
                break;


        }

        return true;
    }

    private int innerWidth;
    private ColorViewModel selectedColor;

    private void click(ColorView child, int index) {
        // Models are compared by reference. Example: cpwidth 1000 and four stripes give big 500,
        // small 500 and s = ceil(500 / 3) = 167. With one stripe the divisor is zero, but no other
        // stripe gets s.
        if (child.getColor() != selectedColor) {
            selectedColor = child.getColor();
            int big = innerWidth;
            float small = cpwidth - big;
            int s = (int) Math.ceil(small / (getChildCount() - 1));
            for (int i = 0; i < getChildCount(); i++) {
                ColorView v = (ColorView) getChildAt(i);
                if (i == index) {
                    v.anim(big, true);
                } else {
                    v.anim(s, false);
                }
            }
        } else {
            selected.onNext(selectedColor);
        }
    }

    public void setModel(List<ColorViewModel> l) {
        removeAllViews();
        // Clearing the selection lets the preselecting click below expand the first stripe instead
        // of emitting it.
        selectedColor = null;

        int w = l.size();

        // The starting width is an even share rounded up, so 1000 over three gives 334.
        int ww = (int) Math.ceil((float) cpwidth / (float) w);

        if (w > 2) {
            innerWidth = (int) Math.ceil(cpwidth / 2f);
        } else if (w == 2) {
            innerWidth = (int) Math.ceil(cpwidth * 0.8f);
        } else {
            innerWidth = cpwidth;
        }

        for (ColorViewModel cm : l) {
            ColorView cv;
            if (cm.interior) {
                cv = new ColorViewInterior(getContext());
                ((ColorViewInterior) cv).selected.subscribe(selected);
            } else
                cv = new ColorView(getContext());
            cv.setInnerWidth(innerWidth);
            cv.setColor(cm);
            cv.setOnClickListener(v -> {});
            addView(cv, new LayoutParams(ww, LayoutParams.MATCH_PARENT));
        }

        // The first stripe is preselected.
        if (l.size() > 0)
            click((ColorView) getChildAt(0), 0);
    }
}
