/*
 * Base for full-screen overlays that slide a left content panel in from the left edge and a right
 * panel in from the right edge. Construction inflates the shared base layout, sizes both panels
 * from AppModel, parks them off-screen and starts one 0-to-1 animator whose value places both
 * panels; subclasses then fill the content frame in init. The close button calls onClosing and
 * clears the model's overlay value, while out() reverses the same animator and, once it ends, runs
 * onPause and onDestroy and detaches the view. The lifecycle hooks are empty defaults for
 * subclasses.
 */
package de.cydafen.app.overlays;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.belvivel.ui.Const;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.view.OverlayLeftMaskedFrame;

public abstract class AOverlay extends FrameLayout implements IOverlay {

    protected FrameLayout content;
    private ValueAnimator inOut;
    protected OverlayLeftMaskedFrame contentFrame;
    protected FrameLayout rightFrame;


    public AOverlay(Context context) {
        super(context);
        _init();
    }

    public AOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public AOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    protected void _init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.base_overlay, this);
        contentFrame = (OverlayLeftMaskedFrame)findViewById(R.id.contentFrame);
        // The inflated width is replaced by the model size, rounded to whole pixels.
        contentFrame.getLayoutParams().width = Math.round(AppModel.overlayLeftSize);
        content = (FrameLayout)findViewById(R.id.content);

        rightFrame = (FrameLayout)findViewById(R.id.rightFrame);
        rightFrame.getLayoutParams().width = Math.round(AppModel.overlayRightSize);
        
        // Both panels start a full screen width off their edges so they sit hidden until the
        // animator moves them.
        rightFrame.setTranslationX(Const.screenWidth);
        contentFrame.setX(-Const.screenWidth);

        inOut = ValueAnimator.ofFloat(0, 1);
        inOut.addUpdateListener(animation -> {
            float val = (float)animation.getAnimatedValue();
            // At val 0.5 on a 1080-pixel screen, contentFrame is at x = -540 and rightFrame at
            // 1080 minus half its own width; at 1 both are fully visible.
            contentFrame.setX(-Const.screenWidth * (1 - val));
            rightFrame.setX(Const.screenWidth -(rightFrame.getWidth() * val));

        });
        inOut.setDuration(500);
        inOut.start();

        findViewById(R.id.overlayCloseButton).setOnClickListener(view -> {
            // The subclass hook runs before the model's overlay is cleared.
            onClosing();
            AppModel.instance.overlay.set(null);
        });

        init(inflater);
    }

    protected void onClosing() {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps do not reach views beneath the overlay.
        return true;
    }

    @Override
    public void in() {
         inOut.start();
    }

    @Override
    public void out() {
        inOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the reversed animation ends, so teardown and removal happen after
                // the panels have slid out.
                onPause();
                onDestroy();
                ((ViewGroup)getParent()).removeView(AOverlay.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        inOut.reverse();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }

    protected abstract void init(LayoutInflater inflater);

}
