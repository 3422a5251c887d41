/*
 * Draws a dark slanted panel whose right part shows a text layout and whose left part shows up to
 * nine parallelogram swatches of car colors, and switches the app between exterior and interior
 * backgrounds when clicked. The inflated layout is never made a child view, so onMeasure, onLayout
 * and onDraw measure, place and paint it by hand. While the view is attached, bindings on the
 * background mode, current exterior and selected interiors rebuild the swatch paints through
 * updateColors. onLayout must run before onDraw, because it fills the paths and sizes that onDraw
 * reads.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.ColorModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BotLeft extends View {
    /**
     * Inflated without a parent and never attached; this view measures, lays out and draws it
     * itself.
     */
    private View contentView;
    private float contentX;
    private Path backgroundPath;
    private Paint backgroundPaint;
    private List<Paint> colors = new ArrayList<>();
    private Path swatchPath;
    private float swatchSize;
    private float swatchOffset;
    private final CarsModel cars = AppModel.instance.cars;
    private View txExterior;
    private View txInterior;

    public BotLeft(Context context) {
        super(context);
        init();
    }

    public BotLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BotLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With a null root the layout gets no parent params, so the next line sets WRAP_CONTENT
        // width and MATCH_PARENT height explicitly.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bot_left, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backgroundPath = new Path();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFF4F4F4F);

        swatchPath = new Path();

        // toggle between exterior and interior view on click
        setOnClickListener(v -> {
            if (AppModel.instance.bg.get() == AppModel.BG.EXTERIOR) {
                Track.action("interiorbuttonclick").track();
                AppModel.instance.bg.set(AppModel.BG.INTERIOR);
            } else {
                Track.action("exteriorbuttonclick").track();
                AppModel.instance.bg.set(AppModel.BG.EXTERIOR);
            }
        });

        txExterior = contentView.findViewById(R.id.txExterior);
        txInterior = contentView.findViewById(R.id.txInterior);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppModel.instance.bg.bind(this, bg -> {
            // Each label names the mode a click switches to. In exterior mode the exterior label
            // is hidden and the interior label is shown, and the reverse holds in interior mode.
            txExterior.setVisibility(bg == AppModel.BG.EXTERIOR ? GONE : VISIBLE);
            txInterior.setVisibility(bg == AppModel.BG.INTERIOR ? GONE : VISIBLE);
            invalidate();

            updateColors();
        });
        AppModel.instance.currentExterior.bind(this, (pack) -> {
            updateColors();
        });
        AppModel.instance.selectedInteriors.bind(this, (selectedInteriors) -> {
            updateColors();
        });

    }

    /**
     * Takes the car color from currentExterior, else selectedColor, else the first color pack.
     * While the interior is shown, colors gets the distinct exterior colors of that color's trim;
     * otherwise it gets the interior colors of every pack of every trim color. If there is no
     * color and no pack, the list stays empty. HashSet removes duplicates but has no fixed order,
     * so swatch order can change between rebuilds.
     */
    private void updateColors() {
        colors.clear();

        CarColorModel carColor = AppModel.instance.selectedColor.get();
        if (AppModel.instance.currentExterior.get() != null) {
            carColor = AppModel.instance.currentExterior.get().color;
        }

        if(carColor == null) {
            Ln.d("no trim selected, auto selecting one");
            if(cars.colorPacks.size() == 0)
                return;

            carColor = cars.colorPacks.get(0).color;
        }

        if(AppModel.instance.bg.get() == AppModel.BG.INTERIOR) {
            Set<ColorModel> extColors = new HashSet<>();
            for (CarColorModel col : carColor.trim.colors()) {
                extColors.add(col.getColor());
            }

            for (ColorModel c : extColors) {
                Paint paint = new Paint();
                paint.setColor(c.color);
                colors.add(paint);
            }

        } else {

            Set<ColorModel> interiors = new HashSet<>();
            for (CarColorModel col : carColor.trim.colors()) {
                for (CarColorPackModel pack : col.colorPacks()) {
                    interiors.add(cars.interiors.get(pack.interiorId).color);
                }
            }

            for (ColorModel m : interiors) {
                Paint paint = new Paint();
                paint.setColor(m.color);
                colors.add(paint);
            }
        }

        Ln.d("updated with " + colors.size() + " colors");
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the three bind calls in onAttachedToWindow, each of which registers this view
        // as owner.
        Binder.i.unbind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An unspecified width lets the content take its natural width, which onLayout uses to
        // right-align it; the height follows this view's own spec.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Builds a trapezoid with a slanted right edge. For width 400, height 90 and botMenuDiff
        // 30 the corners are (0,0), (400,0), (370,90) and (0,90).
        backgroundPath.reset();
        backgroundPath.moveTo(0, 0);
        backgroundPath.lineTo(getWidth(), 0);
        backgroundPath.lineTo(getWidth() - AppModel.botMenuDiff, getHeight());
        backgroundPath.lineTo(0, getHeight());
        backgroundPath.close();

        // Layout gives the content only its size. View.draw ignores the left offset, so onDraw
        // translates by contentX itself.
        contentX = getWidth() - contentView.getMeasuredWidth();
        contentView.layout((int)contentX, 0, getWidth(), getHeight());


        // Each swatch is a third of the height tall and slants by a third of botMenuDiff, so its
        // sides run parallel to the panel edge and three rows fill the height.
        swatchSize = getHeight() / 3f;
        swatchOffset = AppModel.botMenuDiff / 3f;

        swatchPath.reset();

        swatchPath.moveTo(swatchOffset, 0);
        swatchPath.lineTo(swatchSize + swatchOffset, 0);
        swatchPath.lineTo(swatchSize, swatchSize);
        swatchPath.lineTo(0, swatchSize);
        swatchPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
            canvas.drawPath(backgroundPath, backgroundPaint);
            canvas.translate(contentX, 0);
            contentView.draw(canvas);
        canvas.restore();

        canvas.save();
            // Example: height 90 (swatchSize 30), botMenuDiff 30 (swatchOffset 10) and contentX
            // 200 put the origin at (75, 30) in the middle row, where the first swatch is drawn.
            canvas.translate(contentX / 2 + swatchSize * 1.5f, 0);
            canvas.translate(-swatchSize * 2, 0);

            canvas.translate(-swatchOffset, swatchSize);

            // Each case moves to the next cell of a 3x3 grid: centre, bottom centre, bottom right,
            // middle right, top right, top centre, top left, middle left, bottom left. Going up a
            // row shifts right by swatchOffset to follow the slant. No case moves on after the
            // ninth swatch, so a tenth or later swatch is drawn over it.
            int index = 0;
            for (Paint p : colors) {
                canvas.drawPath(swatchPath, p);

                index++;
                switch (index) {
                    case 1:
                        canvas.translate(-swatchOffset, swatchSize);
                        break;
                    case 2:
                        canvas.translate(swatchSize, 0);
                        break;
                    case 3:
                        canvas.translate(swatchOffset, -swatchSize);
                        break;
                    case 4:
                        canvas.translate(swatchOffset, -swatchSize);
                        break;
                    case 5:
                        canvas.translate(-swatchSize, 0);
                        break;
                    case 6:
                        canvas.translate(-swatchSize, 0);
                        break;
                    case 7:
                        canvas.translate(-swatchOffset, swatchSize);
                        break;
                    case 8:
                        canvas.translate(-swatchOffset, swatchSize);
                        break;
                }
            }

        canvas.restore();
    }
}
