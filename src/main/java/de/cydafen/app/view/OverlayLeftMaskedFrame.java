package de.cydafen.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.cydafen.app.model.AppModel;

/**
 * Content frame of the overlays: filled with its background colour and clipping its children to
 * a shape whose right edge slants from the full width at the top to overlayDiff less at the bottom.
 */
public class OverlayLeftMaskedFrame extends FrameLayout {

    private final Path path = new Path();
    /**
     * Opaque white until setBgColor is called.
     */
    private int bgColor = 0xffffffff;

    public OverlayLeftMaskedFrame(Context context) {
        super(context);
    }

    public OverlayLeftMaskedFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLeftMaskedFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBgColor(int argb) {
        bgColor = argb;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change; before the first one the path is empty.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        // E.g. w = 1000 and overlayDiff = 200 put the bottom right corner at 800.
        path.lineTo(w - AppModel.overlayDiff, h);
        path.lineTo(0, h);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saved and restored so the clip does not reach what is drawn after this frame.
        canvas.save();
        // Clipped first, so the background colour also fills only the shape.
        canvas.clipPath(path);
        canvas.drawColor(bgColor);
        // Children are drawn inside the same clip.
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
