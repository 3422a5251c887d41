/*
 * Records the tracking state "2_1_1_FAQs" when init runs, then fills the content container with a
 * new FaqView. back() returns false, so this overlay never handles a back press itself.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.cydafen.app.Track;

public class FaqOverlay extends AOverlay {
	public FaqOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FaqOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaqOverlay(Context context) {
		super(context);
	}

	@Override
	protected void init(LayoutInflater inflater) {
        de.cydafen.app.Track.state("2_1_1_FAQs").track();
        
        FaqView  faqView = new FaqView(getContext());
        // MATCH_PARENT on both axes makes the FaqView cover the whole content container.
        content.addView(faqView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean back() {
		return false;
	}
}
