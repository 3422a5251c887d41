/*
 * Arranges the visible children of a PercentLayout in one row or one column, chosen by the
 * direction given at construction. onMeasure first turns each child's percent size and anchor
 * values into pixel sizes and margins on its layout params. It then measures the child in the room
 * earlier children left, summing sizes along the axis and taking the largest across it. onLayout
 * relies on those measured sizes and margins, so it must run after onMeasure on the same children.
 */
package de.belvivel.ui.percentlayout;

import android.content.Context;
import android.view.View;

public class LinearLayouter implements IPercentLayouter {

	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	/**
	 * Only compared against HORIZONTAL, so any other value, not just VERTICAL, stacks children
	 * vertically.
	 */
	private final int direction;

	public LinearLayouter(int direction) {
		this.direction = direction;
	}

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

		int widthUsed = 0;
		int heightUsed = 0;

		for (int i = 0; i < count; ++i) {
			final View child = view.getChildAt(i);
			// GONE children are neither measured nor given space, so they add nothing to the sums
			// or offsets.
			if (child.getVisibility() != View.GONE) {
				PercentLayout.LayoutParams lp =
						(PercentLayout.LayoutParams) child.getLayoutParams();

				// Each non-null percent value overwrites its pixel field on every pass; widths and
				// horizontal margins resolve against the width spec size, heights and vertical
				// margins against the height spec size.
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

				// Padding, this child's margins and the axis space already used are passed as
				// consumed; across the axis the used count stays zero, so each child there gets
				// the full padded space.
				int childWidthMeasureSpec = PercentLayout.getChildMeasureSpec(widthMeasureSpec,
						view.getPaddingLeft() + view.getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
						lp.width);
				int childHeightMeasureSpec = PercentLayout.getChildMeasureSpec(heightMeasureSpec,
						view.getPaddingTop() + view.getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
						lp.height);
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				if (direction == HORIZONTAL) {
					// Adds the measured size with the margins, so later children get the space
					// left after earlier children and their margins.
					widthUsed += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				} else {
					heightUsed += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				}
				if (direction != HORIZONTAL) {
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
					maxHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				} else {
					maxWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
					maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
				}
				childState = View.combineMeasuredStates(childState, child.getMeasuredState());
			}
		}

		maxWidth += view.getPaddingLeft() + view.getPaddingRight();
		maxHeight += view.getPaddingTop() + view.getPaddingBottom();

		maxWidth = Math.max(maxWidth, view.getSuggestedMinimumWidth());
		maxHeight = Math.max(maxHeight, view.getSuggestedMinimumHeight());

		// resolveSizeAndState fits the totals to the parent's specs and carries the merged child
		// state, shifted into the height bits for the second call.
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

		// Running position along the axis, relative to the padded edge, ending past the previous
		// child's far margin. In a row whose first child has left margin 10, width 50 and right
		// margin 5, the offset reaches 60, then 65, so a second child with left margin 10 starts
		// at 75 before padding.
		int offset = 0;

		int containerWidth = view.getContainerWidth();

		for (int i = 0; i < count; i++) {
			final View child = view.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final PercentLayout.LayoutParams lp = (PercentLayout.LayoutParams) child.getLayoutParams();

				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				int cLeft = 0;
				int cTop = 0;

				cLeft += lp.leftMargin;
				cTop += lp.topMargin;

				if (direction == HORIZONTAL) {
					cLeft += offset;
					offset = cLeft + width;
				} else {
					cTop += offset;
					offset = cTop + height;
				}

				// Padding is added only after the offset is updated, so the offset itself never
				// includes padding.
				cLeft += parentLeft;
				cTop += parentTop;

				int cRight = cLeft + width;
				int cBottom = cTop + height;

				child.layout(cLeft, cTop, cRight, cBottom);

				if (direction == HORIZONTAL) {
					offset += lp.rightMargin;
				} else {
					offset += lp.bottomMargin;
				}
			}
		}
	}
}
