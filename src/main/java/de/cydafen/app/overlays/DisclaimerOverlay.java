/*
 * A disclaimer overlay that inflates its layout into the base overlay's content area, records a
 * tracking state and fills the disclaimer text. The text view's width is set through Const.wwr
 * with 0.6f before the copy text is applied.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import de.belvivel.ui.Const;
import de.cydafen.app.R;
import de.cydafen.app.Track;

/**
 * show the disclaimer screen
 */
public class DisclaimerOverlay extends AOverlay {

    private TextView tx;

    public DisclaimerOverlay(Context context) {
        super(context);
    }

    public DisclaimerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisclaimerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(LayoutInflater inflater) {
        inflater.inflate(R.layout.disclaimer, content);
        // Tracking runs each time the overlay is initialised, not when it becomes visible.
        Track.state("1_3_Disclaimer").track();
        tx = (TextView) findViewById(R.id.disclaimerText);
        tx.getLayoutParams().width = Const.wwr(0.6f);
        tx.setText(R.string.dc_cpy);
    }

    /**
     * Always returns false, for every back request.
     */
    @Override
    public boolean back() {
        return false;
    }
}
