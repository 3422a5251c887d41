/*
 * Draws a row of slanted colour swatches, one parallelogram per ColorViewModel. The shape is a
 * single path built in onLayout from the view size and item count, then stamped once per colour in
 * onDraw.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class ColorListView extends View {

	private int itemWidth;

	public final PublishSubject<ColorViewModel> selected = PublishSubject.<ColorViewModel>create();

	private List<ColorViewModel> colors = new ArrayList<>();

	private double slant;
	private Path path;
	public ColorListView(Context context) {
		super(context);
		init();
	}

	public ColorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		path = new Path();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// horizontal offset of the top edge for a parallelogram slanted at 74 degrees
		double alpha = Math.toRadians(74);
		double height = getHeight();
		// For a height of 100 px, tan(74°) ≈ 3.49 gives a slant of about 28.7 px.
		slant = height / Math.tan(alpha);

		int count = colors.size();
		// At least four slots are reserved, so with two colours on a 400 px width each swatch is
		// 100 px wide and the remaining half stays empty.
		if (count < 4) count = 4;
		itemWidth = (int) Math.ceil((float)getWidth() / count);


		path.reset();
		// The top edge is shifted right by slant relative to the bottom edge, which starts at x=0.
		path.moveTo((float) slant, 0);
		path.lineTo((float) slant + itemWidth, 0);
		path.lineTo(itemWidth, getHeight());
		path.lineTo(0,getHeight());
		path.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();

		// Each swatch is drawn at the origin and then the canvas moves one itemWidth right. The
		// surrounding save and restore undo these moves.
		for (ColorViewModel model : colors) {
			canvas.drawPath(path, model.paint);
				canvas.translate(itemWidth,0);
		}

		canvas.restore();
	}

	/**
	 * Gives each model a fill Paint in its colour, then requests layout because itemWidth depends
	 * on the item count.
	 */
	public void setModel(List<ColorViewModel> colors) {
		this.colors = colors;

		for (ColorViewModel color : colors) {
			color.paint = new Paint();
			color.paint.setStyle(Paint.Style.FILL);
			color.paint.setColor(color.color);
		}

		requestLayout();
	}
}
