/*
 * Draws a drop cap character at the top-left corner of the text and makes room for it by placing a
 * DropCapSpan over the whole text during layout. Each setter updates the drop cap paint or
 * character and calls relayout, which sets a flag and asks for a new layout and redraw. onLayout
 * rebuilds the span only when the layout or that flag changed and the character, text and size are
 * all non-empty and positive. onDraw then paints the character over the text with its baseline at
 * dropCapSize.
 */
package de.belvivel.ui.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import de.belvivel.log.Ln;
import de.belvivel.ui.TypefaceCache;

public class FancyTextView extends CustomTextView {
	
	private Paint dropPaint;
	private Paint linePaint;
	private float dropCapSize;
	private CharSequence dropCapChar;
	private Typeface dropCapFont;

	public FancyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FancyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void init() {
		dropPaint = new Paint();
		
		linePaint = new Paint();
		linePaint.setColor(Color.BLUE);
	}
	
	/**
	 * set the size of the drop cap in pixels
	 */
	public void setDropCapSize(float size) {
		// Kept apart from the paint because onLayout checks it against zero and onDraw uses it as
		// the baseline y.
		dropCapSize = size;
		dropPaint.setTextSize(size);
		relayout();
	}
	
	public void setDropCapFont(String font) {
		dropCapFont = TypefaceCache.getInstance(getContext()).get(font);
		dropPaint.setTypeface(dropCapFont);
		relayout();
	}
	
	public void setDropCapChar(CharSequence s) {
		dropCapChar = s;
		relayout();
	}
	
	private void relayout() {
		// Forces the span to be rebuilt on the next layout even when the view bounds stay the
		// same.
		changed = true;
		requestLayout();
		invalidate();
	}
	
	private boolean changed;
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if ((changed || this.changed) && dropCapChar!=null && dropCapChar.length()>0 && getText()!=null && getText().length()>0
				&& dropCapSize>0) {
			// Cleared before setText, so the layout that setText may trigger does not rebuild the
			// span because of this flag alone.
			this.changed = false;
			SpannableString ss;
			// Reuses a SpannableString so the spans it already has are kept; any other text is
			// wrapped in a new one.
			if (getText() instanceof SpannableString) {
				ss = (SpannableString) getText();
			}
			else {
				ss = new SpannableString(getText());
			}
			float lineheight = getLineHeight();
			// number of text lines the drop cap covers
			int mul =(int) Math.ceil(dropCapSize/lineheight);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			float ww = dropPaint.measureText(String.valueOf(dropCapChar));
			Rect bounds = new Rect();
			dropPaint.getTextBounds(String.valueOf(dropCapChar), 0, 1, bounds);
			Ln.d("FANCY " + ww + " : " + dropCapSize + " : " + dm.density + "::" + bounds.right);
			// Passes one more line than mul and 60% of the advance width, so 3 covered lines and a
			// 50 px glyph give 4 and 30.
			ss.setSpan(new DropCapSpan(mul+1, (int) (ww*0.6)), 0, ss.length(), ss.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
		}
		Rect rr = new Rect();
		getLineBounds(0, rr);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (dropCapChar != null) {
			dropPaint.setColor(Color.BLACK);
			// Drawn at x 0 with the baseline at dropCapSize, so the glyph's top sits near the
			// view's top edge.
			canvas.drawText(String.valueOf((dropCapChar)), 0, dropCapSize, dropPaint);
		}
	}
}
