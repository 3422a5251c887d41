/*
 * Text input that takes its typeface and text size from the custom TextView styleable attributes.
 * The constructors that receive attributes or a style resource run setup once, and the same
 * setters stay public for later changes.
 */
package de.belvivel.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import de.belvivel.ui.NumericValue;
import de.belvivel.ui.R;
import de.belvivel.ui.TypefaceCache;

public class CustomTextInput extends EditText {

	/**
	 * This is the only constructor that does not run setup, so an input built here keeps the
	 * default font and size until a setter is called.
	 */
	public CustomTextInput(Context context) {
		super(context);
	}

	public CustomTextInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs, null);
	}

	public CustomTextInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs, defStyle);
	}

	public CustomTextInput(Context context, int defStyle) {
		super(context);
		setup(context, null, defStyle);
	}

	/**
	 * XML attributes win; the defStyle style resource is read only when attrs is null, and the
	 * TypedArray is recycled once both values are read.
	 */
	private void setup(Context context, AttributeSet attrs, Integer defStyle) {
		TypedArray arr;
		if (attrs!=null) arr = context.obtainStyledAttributes(attrs, R.styleable.TextView);
		else arr = context.obtainStyledAttributes(defStyle,R.styleable.TextView);

		String asset = arr.getString(R.styleable.TextView_customTypeface);
		setCustomFont(context, asset);

		String size = arr.getString(R.styleable.TextView_cTextSize);
		if(size!=null)
			setTextSize(NumericValue.parse(size));

		arr.recycle();
	}

	public void setTextSize(String size) {
		if(size!=null)
			setTextSize(NumericValue.parse(size));
	}

	public void setTextSize(NumericValue size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size.floatValue(getContext()));
	}

	/**
	 * Gives true only when a non-empty name yields a typeface; a null lookup result still goes to
	 * setTypeface instead of being skipped.
	 */
	public boolean setCustomFont(Context context, String asset) {

		boolean isCustom = true;

		if (asset == null || asset.isEmpty()) {
			isCustom = false;

		} else {

			final Typeface tf = TypefaceCache.getInstance(context). get(asset);

			setTypeface(tf);

			if (tf == null) isCustom = false;
		}

		return isCustom;
	}

}
