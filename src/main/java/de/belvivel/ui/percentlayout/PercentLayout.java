package de.belvivel.ui.percentlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.belvivel.ui.NumericValue;
import de.belvivel.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout using percent values, arranged by a pluggable layouter
 *
 */
public class PercentLayout extends ViewGroup implements IContainerDimensions{

	/**
	 * Maps the string value of the layouter attribute to a layouter; it is static, so register
	 * affects every PercentLayout.
	 */
	private static Map<String, IPercentLayouter> layouterMap = new HashMap<String, IPercentLayouter>();

	public static final IPercentLayouter PERCENT_FRAME = new PercentFrameLayouter();
	public static final IPercentLayouter HORIZONTAL = new LinearLayouter(LinearLayouter.HORIZONTAL);
	public static final IPercentLayouter VERTICAL = new LinearLayouter(LinearLayouter.VERTICAL);

	private int containerHeight;

	private int containerWidth;

	private IPercentLayouter layouter;

	public PercentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The built-in layouters are registered on every construction, overwriting any entry for
		// "1", "2" or "3".
		register("1", PERCENT_FRAME);
		register("2", HORIZONTAL);
		register("3", VERTICAL);
		setup(context, attrs, null);
	}

	public PercentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		register("1", PERCENT_FRAME);
		register("2", HORIZONTAL);
		register("3", VERTICAL);
		setup(context, attrs, defStyle);
	}

	private void setup(Context context, AttributeSet attrs, Integer defStyle) {
		TypedArray typedArray;
		if (attrs != null) {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout);
		} else {
			// Reached only when attrs is null; the first constructor passes null for defStyle,
			// which would then fail on unboxing.
			typedArray = context.obtainStyledAttributes(defStyle.intValue(), R.styleable.PercentLayout);
		}
		// An unknown or absent layouter name yields null here, and onMeasure then falls back to
		// PERCENT_FRAME.
		setLayouter(layouterMap.get(typedArray.getString(R.styleable.PercentLayout_layouter)));
		typedArray.recycle();
	}

	public void setLayouter(IPercentLayouter layouter) {
		this.layouter = layouter;
	}

	@Override
	public void setContainerDimensions(int width, int height) {
		this.containerWidth = width;
		this.containerHeight = height;
	}

	public int getContainerWidth() {
		return containerWidth;
	}

	public int getContainerHeight() {
		return containerHeight;
	}

	/**
	 * Will be called by Android, when it's time to measure this layout.
	 *
	 * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
	 * @param heightMeasureSpec  Vertical space requirements as imposed by the parent
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// onLayout relies on this default, since it calls the layouter without a null check.
		if (layouter == null) {
			layouter = PERCENT_FRAME;
		}
		// Zero means not set; the first nonzero spec size then becomes the container size and
		// stays until setContainerDimensions changes it.
		if (containerWidth == 0) {
			containerWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		if (containerHeight == 0) {
			containerHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		// Pushed down before measuring, so nested percent layouts resolve against the same outer
		// container.
		for (int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof  IContainerDimensions) {
				IContainerDimensions ic = (IContainerDimensions) child;
				ic.setContainerDimensions(containerWidth, containerHeight);
			}
		}
		layouter.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
	}



	/**
	 * Will be called by Android after {@link #measure(int, int)} calls,
	 * when it's time to lay out this layout and its children.
	 *
	 * @param changed This is a new size or position for this layout
	 * @param left Left position, relative to parent
	 * @param top Top position, relative to parent
	 * @param right Right position, relative to parent
	 * @param bottom Bottom position, relative to parent
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layouter.onLayout(this, left, top, right, bottom);
	}

	/**
	 * Will create {@link de.belvivel.ui.percentlayout.PercentLayout.LayoutParams} instance with the
	 * supplied {@code attrs}.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Will create {@link de.belvivel.ui.percentlayout.PercentLayout.LayoutParams} instance, which will
	 * be used to define this view's children position.
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * Widened to public so the layouters, which live outside the view hierarchy, can call it.
	 */
	@Override
	public void measureChildWithMargins(View child, int parentWidthMeasureSpec,
									 int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
	}

	/**
	 * Made public so the layouters can read the minimum size.
	 */
	@Override
	public int getSuggestedMinimumWidth() {
		return super.getSuggestedMinimumWidth();
	}

	@Override
	public int getSuggestedMinimumHeight() {
		return super.getSuggestedMinimumHeight();
	}

	/**
	 * Passes through to the protected setMeasuredDimension so a layouter can set this layout's
	 * measured size.
	 */
	public void setMeasuredDimension2(int measuredWidth, int measuredHeight) {
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * A later registration under the same type replaces the earlier one.
	 */
	public static void register(String type, IPercentLayouter layouter) {
		layouterMap.put(type, layouter);
	}

	/**
	 * Layout information for child views of {@link PercentLayout}.
	 *
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		/**
		 * Per-child percent sizes and anchors; each one left unset stays null and the standard
		 * value is kept.
		 */
		private boolean rulesChanged = false;

		public NumericValue pWidth;
		public NumericValue pHeight;
		public NumericValue left;
		public NumericValue top;
		public NumericValue right;
		public NumericValue bottom;
		public NumericValue horizontalCenter;
		public NumericValue verticalCenter;

		public boolean anchorBottom;

		/**
		 * Creates a new set of layout parameters with the specified width and
		 * height.
		 *
		 * @param width the width, either {@link #FILL_PARENT},
		 *        {@link #WRAP_CONTENT} or a fixed size in pixels
		 * @param height the height, either {@link #FILL_PARENT},
		 *        {@link #WRAP_CONTENT} or a fixed size in pixels
		 */
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * Creates a new set of layout parameters from the specified attribute
		 * set.
		 *
		 * @param c the application environment
		 * @param attrs the set of attributes used to create the layout
		 *        parameters
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			// An attribute that is absent gives a null string, which is handed to
			// NumericValue.parse as is.
			TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);

			pWidth = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout__width));
			pHeight = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout__height));
			left = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_leftAnchor));
			top = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_topAnchor));
			right = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_rightAnchor));
			bottom = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_bottomAnchor));
			horizontalCenter = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_horizontalCenter));
			verticalCenter = NumericValue.parse(typedArray.getString(R.styleable.PercentLayout_Layout_layout_verticalCenter));

			rulesChanged = true;

			typedArray.recycle();
		}

		/**
		 * {@inheritDoc}
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			// Copying from another params type leaves all percent values null and anchorBottom
			// false.
			super(source);
		}
	}


}
