package de.cydafen.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import rx.subjects.PublishSubject;

/**
 * One stripe of a ColorPicker: a parallelogram in the model's colour whose top edge is shifted
 * right by the 74° slant, so neighbouring stripes meet along their slanted edges.
 */
public class ColorView extends FrameLayout {

    /**
     * Nothing in this class emits; subclasses do.
     */
    public final PublishSubject<ColorViewModel> selected = PublishSubject.create();
    /**
     * Horizontal run of the slanted edge over the view height, set on layout.
     */
    protected double slant;
    private ColorViewModel color;
    private ValueAnimator widthAnimator;

    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; subclasses add their views here.
     */
    public void init() {
        // FrameLayout skips onDraw by default; without this the stripe would not be painted.
        setWillNotDraw(false);
    }

    public void setColor(ColorViewModel color) {
        this.color = color;
        if (color != null) {
            // The model holds the path and paint; the path stays empty until the next layout
            // builds it.
            color.path = new Path();
            color.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            color.paint.setColor(color.color);
        }
        // Triggers onLayout, which builds the path for the new colour.
        requestLayout();
        invalidate();
    }

    public ColorViewModel getColor() {
        return color;
    }

    /**
     * Animates the layout width to width; expanded is for subclasses.
     */
    public void anim(int width, boolean expanded) {
        // Cancelled so two animators do not both set the width; the new one starts from the
        // current width, also mid-animation.
        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        // Needs layout params, so the view must already be in a parent.
        widthAnimator = ValueAnimator.ofInt(getLayoutParams().width, width);
        widthAnimator.addUpdateListener(a -> {
            getLayoutParams().width = (int) a.getAnimatedValue();
            requestLayout();
        });
        // 300 ms.
        widthAnimator.setDuration(300);
        widthAnimator.start();
    }

    /**
     * The expanded width; a plain stripe has no content to size by it.
     */
    public void setInnerWidth(int innerWidth) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // E.g. a height of 100 px gives 100 / tan 74° ≈ 100 / 3.487 ≈ 28.7 px.
        slant = getHeight() / Math.tan(Math.toRadians(74));
        if (color != null) {
            // The current width is stored before the path is rebuilt.
            color.ww = getWidth();
            color.rebuildpath(slant, getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (color != null) {
            // Before the first layout the path is empty and draws nothing.
            canvas.drawPath(color.path, color.paint);
        }
    }
}
