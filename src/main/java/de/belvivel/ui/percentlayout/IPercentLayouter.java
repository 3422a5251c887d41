/*
 * Strategy that PercentLayout hands both its measure pass and its layout pass to.
 */
package de.belvivel.ui.percentlayout;

public interface IPercentLayouter {
	public void onMeasure(PercentLayout view, int widthMeasureSpec, int heightMeasureSpec);
	public void onLayout(PercentLayout view, int left, int top, int right, int bottom);
}
