/*
 * Places every visible child of a PercentLayout in the same padded area, overlapping like a frame.
 * onMeasure turns each child's percent size and anchor values into pixel sizes and margins,
 * measures each child against the whole available space, and sizes the layout to the largest child
 * plus padding. onLayout then places each child from its left margin and, vertically, from its top
 * margin or, when anchorBottom is set, from its bottom margin above the bottom padding.
 */
package de.belvivel.ui.percentlayout;

import android.content.Context;
import android.view.View;

public class PercentFrameLayouter implements IPercentLayouter {

	@Override
	public void onMeasure(PercentLayout view, int widthMeasureSpec, int heightMeasureSpec) {
		final int count = view.getChildCount();
		Context context = view.getContext();
		int maxHeight = 0;
		int maxWidth = 0;
		int childState = 0;

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int containerWidth = view.getContainerWidth();
		int containerHeight = view.getContainerHeight();

		for (int i = 0; i < count; ++i) {
			final View child = view.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				PercentLayout.LayoutParams lp =
						(PercentLayout.LayoutParams) child.getLayoutParams();

				// Non-null percent values overwrite the matching pixel fields on each pass;
				// horizontal ones resolve against the width spec size, vertical ones against the
				// height spec size.
				if (lp.pWidth != null) {
					lp.width = lp.pWidth.intValue(context, widthSize, containerWidth, containerHeight);
				}
				if (lp.pHeight != null) {
					lp.height = lp.pHeight.intValue(context, heightSize, containerWidth, containerHeight);
				}
				if (lp.left != null) {
					lp.leftMargin = lp.left.intValue(context, widthSize, containerWidth, containerHeight);
				}
				if (lp.top != null) {
					lp.topMargin = lp.top.intValue(context, heightSize, containerWidth, containerHeight);
				}
				if (lp.right != null) {
					lp.rightMargin = lp.right.intValue(context, widthSize, containerWidth, containerHeight);
				}
				if (lp.bottom != null) {
					lp.bottomMargin = lp.bottom.intValue(context, heightSize, containerWidth, containerHeight);
				}

				// No space is reported as used, so every child is measured against the full spec
				// less padding and its own margins, which is why children overlap instead of
				// queueing.
				view.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				// The layout's content size is the largest child box including margins, taken
				// separately for width and height.
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
				childState = View.combineMeasuredStates(childState, child.getMeasuredState());
			}
		}

		maxWidth += view.getPaddingLeft() + view.getPaddingRight();
		maxHeight += view.getPaddingTop() + view.getPaddingBottom();

		maxWidth = Math.max(maxWidth, view.getSuggestedMinimumWidth());
		maxHeight = Math.max(maxHeight, view.getSuggestedMinimumHeight());

		view.setMeasuredDimension2(View.resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
				View.resolveSizeAndState(maxHeight, heightMeasureSpec,
						childState << View.MEASURED_HEIGHT_STATE_SHIFT));
	}

	@Override
	public void onLayout(PercentLayout view, int left, int top, int right, int bottom) {
		final int count = view.getChildCount();
		final int parentLeft = view.getPaddingLeft();
		final int parentRight = right - left - view.getPaddingRight();
		final int parentTop = view.getPaddingTop();
		final int parentBottom = bottom - top - view.getPaddingBottom();

		for (int i = 0; i < count; i++) {
			final View child = view.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final PercentLayout.LayoutParams lp = (PercentLayout.LayoutParams) child.getLayoutParams();

				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				int cLeft = 0;
				int cTop = 0;

				// FIXME ignores if both left and right anchors are present
				cLeft = parentLeft + lp.leftMargin;
				// FIXME ignores if both top and bottom anchors are present
				if (lp.anchorBottom) {
					// Measured up from the padded bottom edge: in a layout 200 high with bottom
					// padding 10, a child 40 high with bottom margin 20 gets its top at 190 - 60 =
					// 130.
					cTop = parentBottom - (lp.bottomMargin + height);
				} else {
					cTop = parentTop + lp.topMargin;
				}
				int cRight = cLeft + width;
				int cBottom = cTop + height;

				child.layout(cLeft, cTop, cRight, cBottom);
			}
		}
	}

}
