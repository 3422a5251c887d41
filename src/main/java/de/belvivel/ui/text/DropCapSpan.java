package de.belvivel.ui.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a text to leave room for a drop cap, which FancyTextView draws
 * itself.
 */
public class DropCapSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

	private final int lines;
	private final int margin;

	public DropCapSpan(int lines, int margin) {
		this.lines = lines;
		this.margin = margin;
	}

	@Override
	public int getLeadingMarginLineCount() {
		// The leading margin applies to this many lines.
		return lines;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// Only the lines counted by getLeadingMarginLineCount get the margin; later lines start at
		// 0.
		return first ? margin : 0;
	}

	/**
	 * Draws nothing in the margin.
	 */
	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
	}

}
