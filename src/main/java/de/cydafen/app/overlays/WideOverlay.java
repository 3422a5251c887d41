/*
 * Base for a two-part overlay: a masked content frame and a right frame, both placed one screen
 * width to the left and slid in together by one ValueAnimator. Subclasses fill content and
 * rightFrame in init, which runs at the end of construction after both frames are sized. out()
 * reverses the same animator and, when it ends, calls onPause and onDestroy and removes the view
 * from its parent. The close button clears the model's overlay property, and the view consumes
 * every touch.
 */
package de.cydafen.app.overlays;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.belvivel.ui.Const;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.view.OverlayLeftMaskedFrame;

public abstract class WideOverlay extends FrameLayout implements IOverlay {
	
	protected OverlayLeftMaskedFrame contentFrame;
	protected FrameLayout content;
	protected FrameLayout rightFrame;	
	private ValueAnimator inOut;
	
	public WideOverlay(Context context) {
		super(context);
		_init();
	}
	
	public WideOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}
	
	public WideOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_init();
	}
	
	protected void _init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.wide_overlay, this);

		contentFrame = (OverlayLeftMaskedFrame)findViewById(R.id.contentFrame);
		contentFrame.getLayoutParams().width = Const.wwr(0.8f);
		
		content = contentFrame;
		rightFrame = (FrameLayout)findViewById(R.id.rightFrame);
		
		// Gives the right frame the width beside the content frame plus overlayDiff, so the two
		// overlap by that much; with screen 1000, content 800 and diff 20 it gets 220.
		rightFrame.getLayoutParams().width = Math.round(Const.screenWidth - contentFrame.getLayoutParams().width + AppModel.overlayDiff);
		
		rightFrame.setTranslationX(-Const.screenWidth);
		contentFrame.setX(-Const.screenWidth);
		
		inOut = ValueAnimator.ofFloat(0, 1);
		inOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float)animation.getAnimatedValue();

				// The content moves from one screen width left at 0 to x = 0 at 1.
				contentFrame.setX((1 - val) * -Const.screenWidth);
				// The right frame moves from -screenWidth to screenWidth minus its width, ending
				// flush with the right edge; with screen 1000 and width 220 it goes from -1000 to
				// 780, passing -110 halfway.
				rightFrame.setX((-Const.screenWidth) + Const.screenWidth * 2 * (val) - rightFrame.getWidth() * (val));

			}
			
		});
		inOut.setDuration(500);
		// Starts sliding in during construction, before the subclass init has run.
		inOut.start();
		
		findViewById(R.id.overlayCloseButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppModel.instance.overlay.set(null);					
			}
		});
	
		// Runs last so subclasses find both frames sized and the close button wired.
		init(inflater);		
	}
	
	protected abstract void init(LayoutInflater inflater);
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Consumes every touch so views underneath receive none.
		return true;
	}
	
	@Override
	public void in() {
		inOut.start();
	}
	
	@Override
	public void out() {
		// Reversing plays the animator from 1 back to 0; the end callback then tears down the view
		// and removes it.
		inOut.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				WideOverlay.this.onPause();
				WideOverlay.this.onDestroy();
				((ViewGroup)WideOverlay.this.getParent()).removeView(WideOverlay.this);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		inOut.reverse();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {}
	
	@Override
	public void onResume() {}
	
	@Override
	public void onPause() {}
	
	@Override
	public void onDestroy() {}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {}
	
	@Override
	public void onLowMemory() {}
	
}
