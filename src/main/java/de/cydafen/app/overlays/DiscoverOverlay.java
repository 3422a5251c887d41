/*
 * Puts the disclaimer layout into the inherited content container and narrows its text to
 * Const.wwr(0.6f). back() returns false, so this overlay never handles a back press itself.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import de.belvivel.ui.Const;
import de.cydafen.app.R;

public class DiscoverOverlay extends AOverlay {
	public DiscoverOverlay(Context context) {
		super(context);
	}

	public DiscoverOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(LayoutInflater inflater) {
		inflater.inflate(R.layout.disclaimer, content);
		// The width is written into the existing layout params after inflation, so it takes effect
		// on the next layout pass.
		findViewById(R.id.disclaimerText).getLayoutParams().width = Const.wwr(0.6f);
	}
	
	@Override
	public boolean back() {
		return false;
	}
}
