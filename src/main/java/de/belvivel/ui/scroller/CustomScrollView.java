/*
 * ScrollView subclass with no added behaviour. Its three constructors pass straight to ScrollView,
 * so it can be built in code or inflated from XML, with or without a default style.
 */
package de.belvivel.ui.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Base of the app's self-scrolling views.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
