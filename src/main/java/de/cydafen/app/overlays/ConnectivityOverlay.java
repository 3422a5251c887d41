/*
 * Overlay whose content is a single FaqView filling the base content frame.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class ConnectivityOverlay extends AOverlay {


    public ConnectivityOverlay(Context context) {
        super(context);
    }

    public ConnectivityOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectivityOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(LayoutInflater inflater) {
        // Called from the base _init after the layout is inflated, so content is already set here;
        // the view takes the full width and height of content.
        content.addView(new FaqView(getContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean back() {
        return false;
    }

}
