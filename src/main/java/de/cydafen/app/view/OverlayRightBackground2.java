/*
 * Draws a bitmap resource stretched over the view, clipped to a shape whose left edge leans at
 * 74°. The bitmap is decoded on attach and released on detach, and drawing skips it while it is
 * absent.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.cydafen.app.R;

public class OverlayRightBackground2 extends View {

    private Path path;
    private Paint bgPaint;
    private double slant;
    private Paint linePaint;

    private Bitmap bmp;
    private Drawable drawable;

    public OverlayRightBackground2(Context context) {
        super(context);
        init();
    }

    public OverlayRightBackground2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayRightBackground2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        path = new Path();

        bgPaint = new Paint();
        bgPaint.setColor(0xffffffff);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setFilterBitmap(true);
        bgPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        double alpha = Math.toRadians(74);
        double h = getHeight();
        // Example: a height of 350 over tan 74° (about 3.49) gives a slant of about 100, which is
        // how far the top-left corner sits from the left edge.
        slant = h / Math.tan(alpha);

        path.reset();
        path.moveTo((float) slant, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.testimg);
        // Redraws now that the bitmap exists.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the pixel memory, and nulling the field keeps onDraw from drawing a
        // recycled bitmap.
        bmp.recycle();
        bmp = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.clipPath(path);

        if (bmp != null) {
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // A null source rectangle takes the whole bitmap, which is scaled to fill the view
            // with the paint's filtering.
            canvas.drawBitmap(bmp, null, dst, bgPaint);
        }
    }
}
