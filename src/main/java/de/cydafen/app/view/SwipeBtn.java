/*
 * A text button that starts invisible and fades in about two seconds after becoming active, unless
 * it has been touched. It fades back out when touched or deactivated. One shared ValueAnimator
 * drives alpha from 0 to 1: show starts it and hide cancels and reverses it. The showing flag
 * keeps repeated calls from restarting a fade.
 */
package de.cydafen.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;

public class SwipeBtn extends CustomTextView {
    private boolean active;
    /**
     * Set by touch and never cleared, so once touched the button stays hidden.
     */
    private boolean touched;
    private boolean showing;
    private boolean resumed;
    private int activeResId = R.string.cta_swipe_ext_bodies;
    private int inactiveResId = R.string.cta_swipe_ext_no_bodies;

    private ValueAnimator va;

    public SwipeBtn(Context context) {
        super(context);
    }

    public SwipeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setEnabled(false);
        setAlpha(0);

        new Handler().postDelayed(() -> {
            show();
        }, 2000);

        va = ValueAnimator.ofFloat(0f, 1f);
        va.addUpdateListener(animation -> {
            float val = (Float) animation.getAnimatedValue();
            setAlpha(val);
        });
    }

    private void show() {
        // This guard makes delayed show calls harmless, including the one posted from init and
        // repeated ones posted by setActive.
        if (touched || !active || showing) {
            return;
        }
        showing = true;
        va.start();
    }

    public void touch() {
        touched = true;
        if (showing) {
            hide();
        }
    }

    private void hide() {
        showing = false;
        va.cancel();
        va.reverse();
    }


    public void setActive(boolean active) {
        this.active = active;
        if (showing && !active) {
            hide();
        } else {
            // Every call with active true, including repeated ones, queues another fade-in after 2
            // seconds; show() checks active, touched and showing when it runs.
            new Handler().postDelayed(() -> {
                show();
            }, 2000);
        }
    }
}
