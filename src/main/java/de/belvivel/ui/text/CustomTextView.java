/*
 * Text view that applies a custom typeface, size, letter spacing and line height from styled
 * attributes, and draws letter spacing on its own. setText and setLetterSpacing keep the caller's
 * text in originalText, and applyLetterSpacing shows a copy that has a no-break space between each
 * pair of characters, with each space scaled horizontally to the requested width. getText returns
 * the unspaced original. While the copy is built, http and https URLs get clickable spans that
 * report to a TextLinkClickListener. Text of 120 characters or more is shown without this spacing.
 */
package de.belvivel.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.belvivel.ui.NumericValue;
import de.belvivel.ui.R;
import de.belvivel.ui.TypefaceCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextView extends TextView {

	private TextLinkClickListener mListener;
	/**
	 * The caller's text without inserted spaces; it stays null after setText(null).
	 */
	private CharSequence originalText;
	/**
	 * Target width in pixels of each inserted space; the overrides below keep it here and never
	 * pass it to the superclass.
	 */
	private float letterSpacing;
	private TextView.BufferType buffertype = BufferType.NORMAL;
	/**
	 * Only setCustomFont sets this, and nothing here clears it; onMeasure widens right-aligned
	 * views while it is true.
	 */
	private boolean failFont;

	public CustomTextView(Context context) {
		super(context);
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs, null);
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs, defStyle);
		init();
	}

	private void setup(Context context, AttributeSet attrs, Integer defStyle) {
		TypedArray arr;
		if (attrs!=null) arr = context.obtainStyledAttributes(attrs, R.styleable.TextView);
		else arr = context.obtainStyledAttributes(defStyle,R.styleable.TextView);

		String asset = arr.getString(R.styleable.TextView_customTypeface);
		setCustomFont(asset);

		String size = arr.getString(R.styleable.TextView_cTextSize);
		if(size!=null)
			setTextSize(NumericValue.parse(size));

		// A positive spacing value is applied after the typeface and size are set, so
		// applyLetterSpacing is measured with the final paint.
		float spacing = arr.getFloat(R.styleable.TextView_letterSpacing, 0f);
		if (spacing>0f) setLetterSpacing(spacing);

		// This is read after the float attribute and writes the same field, so when both
		// attributes are present this one wins.
		String letterSpacing = arr.getString(R.styleable.TextView_cLetterSpacing);
		if(letterSpacing!=null)
			setLetterSpacing(NumericValue.parse(letterSpacing));

		// This is read after the size so that the font metrics used for the extra spacing match
		// the styled size.
		String lineHeight = arr.getString(R.styleable.TextView_cLineHeight);
		if(lineHeight!=null)
			setLineHeight(NumericValue.parse(lineHeight));

		arr.recycle();
	}

	public void setTextSize(String size) {
		if(size!=null)
			setTextSize(NumericValue.parse(size));
	}

	public void setTextSize(NumericValue size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size.floatValue(getContext()));
	}

	public void setLetterSpacing(String spacing) {
		if(spacing!=null)
			setLetterSpacing(NumericValue.parse(spacing));
	}

	/**
	 * The current text size is passed to floatValue along with the context, and nothing is set
	 * while that size is not positive.
	 */
	public void setLetterSpacing(NumericValue spacing) {
		if(getTextSize() > 0)
		setLetterSpacing(spacing.floatValue(getContext(),getTextSize()));
	}

	public void setLineHeight(String lineHeight) {
		if(lineHeight!=null)
			setLineHeight(NumericValue.parse(lineHeight));
	}

	/**
	 * A multiplier of 1 leaves the font's own height unscaled, so only the additive part changes.
	 */
	public void setLineHeight(NumericValue lineHeight) {
		// The extra spacing is the target line height minus the font's own one, without any extra
		// set before; for example a target of 40 px with 32 px lines adds 8 px.
		setLineSpacing(lineHeight.floatValue(getContext()) - getPaint().getFontMetricsInt(null), 1);
	}

	private Paint linePaint;
	private int mPrevAlpha;

	protected void init() {
		linePaint = new Paint();
		linePaint.setColor(Color.BLUE);
	}

	/**
	 * The return value follows the same rule as in the other text widgets; one font name also sets
	 * failFont.
	 */
	public boolean setCustomFont(String asset) {

		boolean isCustom = true;

		if (asset == null || asset.isEmpty()) {
			isCustom = false;

		} else {

			if (asset.toLowerCase().contains("caslonitalicwithswashesstd")) {
				failFont = true; //font measures too narrow
			}

			final Typeface tf = TypefaceCache.getInstance(getContext()).get(asset);

			setTypeface(tf);

			if (tf == null) isCustom = false;
		}

		return isCustom;
	}

	@Override
	public float getLetterSpacing() {
		return letterSpacing;
	}

	@Override
	public void setLetterSpacing(float letterSpacing) {
		this.letterSpacing = letterSpacing;
		// Spacing is redrawn only for stored text under 120 characters; with no text yet, the
		// value waits for the next setText.
		if (originalText!=null && originalText.length() < 120) //only apply fancy letter spacing shabangs if it is txt shorter than 120
			applyLetterSpacing();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		buffertype = type;
		// Null is shown as empty while originalText stays null. Spacing under 0.01 in magnitude
		// shows the text as given.
		if (originalText==null) super.setText("", type);
		else if ((originalText.length() >= 120) || (Math.abs(letterSpacing) < 0.01)) super.setText(text, type);
		else applyLetterSpacing();
	}

	@Override
	public CharSequence getText() {
		// Callers get the unspaced original, not the displayed copy with its no-break spaces.
		return originalText;
	}

	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mListener = newListener;
	}

	public class InternalURLSpan extends ClickableSpan {
		private String clickedSpan;

		public InternalURLSpan(String clickedString) {
			clickedSpan = clickedString;
		}

		@Override
		public void onClick(View textView) {
			// The span text includes the inserted no-break spaces, so removing them leaves the
			// URL's characters. Without a listener nothing happens.
			if (mListener != null)
				mListener.onTextLinkClick(textView, clickedSpan.replace("\u00A0", ""));
		}
	}

	public interface TextLinkClickListener {
		public void onTextLinkClick(View textView, String clickedString);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(failFont) {
			int i = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (i == Gravity.RIGHT) {
				int width = getMeasuredWidth();
				// For example, a measured width of 200 px becomes 220 px; the height and views
				// with other horizontal gravity keep their measured size.
				float shift = width * 0.1f; //this font is always about 10% too narrow
				int newWidth = width + (int) shift;
				setMeasuredDimension(newWidth, getMeasuredHeight());
			}
		}
	}

	private void applyLetterSpacing() {
		if(originalText == null || originalText.length() < 1) {
			super.setText("", buffertype);
			return;
		}

		TextPaint paint = getPaint();
		float spw = paint.measureText("\u00A0"); // nbsp
		// mul makes one no-break space as wide as letterSpacing; for example, a 5 px space and 2
		// px of spacing give 0.4. Factors within 0.05 of zero show the plain text.
		float mul = letterSpacing / spw;

		if(mul < .05 && mul > -.05) {
			super.setText(originalText, buffertype);
			return;
		}

		// Original character k lands at index 2k, and the inserted spaces take every odd index,
		// which the span loop and the URL index mapping rely on.
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < originalText.length(); i++) {
			builder.append(originalText.charAt(i));
			if(i + 1 < originalText.length())
				builder.append("\u00A0");			// make sure it's on nbsp
		}

		String str = builder.toString();
		SpannableString finalText = new SpannableString(str);

		char newline = "\n".charAt(0);

		// Text of one character has no gaps, so it gets neither scaled spaces nor link spans.
		if(str.length() > 1) {
			for(int i = 1; i < str.length(); i += 2) {
				// A space next to a newline shrinks to almost nothing, so lines neither start nor
				// end with a gap. Example: a, b, newline, c becomes a,_,b,_,newline,_,c; index 1
				// takes mul, while indexes 3 and 5 touch the newline and get 0.001.
				if(str.charAt(i - 1) != newline && (i + 1 >= str.length() || str.charAt(i + 1) != newline)) {
					finalText.setSpan(new ScaleXSpan(mul), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					finalText.setSpan(new ScaleXSpan(0.001f), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			Pattern patternA = Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])", Pattern.CASE_INSENSITIVE);
			// Matching runs on originalText, so start and end are unspaced indexes.
			Matcher matcherA = patternA.matcher(originalText);
			while (matcherA.find()) {
				int start = matcherA.start();
				int end = matcherA.end();
				// An original range [start, end) maps to [2*start-1, 2*end-1) in the spaced text,
				// which also covers the space before the first URL character; start 0 maps to 0.
				// Example: start 3 and end 10 give 5 to 19.
				CharSequence hypLinkText = finalText.subSequence((start == 0) ? 0 : start * 2 - 1, (end == 0) ? 0 : end * 2 - 1);
				finalText.setSpan(new InternalURLSpan(hypLinkText.toString()), (start == 0) ? 0 : start * 2 - 1, (end == 0) ? 0 : end * 2 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// SPANNABLE is used whatever buffer type the caller asked for, because the text now
		// carries spans.
		super.setText(finalText, BufferType.SPANNABLE);
	}
}
