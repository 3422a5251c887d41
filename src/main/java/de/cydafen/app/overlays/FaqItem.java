/*
 * An expandable FAQ entry: the header is always shown and the answer unfolds beneath it. setData
 * fills both texts and measures the header and answer at the fixed contentWidth. The open height
 * comes from that measurement, so setData has to run before opening. One ValueAnimator drives both
 * the answer's height and the arrow's rotation.
 */
package de.cydafen.app.overlays;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;

public class FaqItem extends FrameLayout {
	private TextView headerText;
	private TextView contentText;
	public View header;
	public int smallHeight;
	/**
	 * The full answer height that the animation grows to; it is zero until setData has run.
	 */
	public int contentHeight;
	private View content;
	private int contentWidth;
	private ImageView pfeil;
	/**
	 * The same animator runs forward to open and in reverse to close.
	 */
	private ValueAnimator animator;
	private boolean open;

	public FaqItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init();
	}

	public FaqItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init();
	}

	public FaqItem(Context context) {
		super(context);
		_init();
	}
	
	private void _init() {
		LayoutInflater.from(getContext()).inflate(R.layout.faq_item, this);
		header = findViewById(R.id.headerText);
		content = findViewById(R.id.contentText);
		
		headerText = (TextView) findViewById(R.id.headerText);
		contentText = (TextView) findViewById(R.id.contentText);
		pfeil = (ImageView) findViewById(R.id.pfeil);
		
		animator = ValueAnimator.ofFloat(0,1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				// Height and arrow track the same value. For example, with contentHeight 200 and
				// val 0.5, the height is 100 and the arrow turns 45 degrees.
				content.getLayoutParams().height = Math.round(contentHeight*val);
				content.requestLayout();

				pfeil.setRotation(90*val);
			}
		});
		animator.setDuration(500);
		
		// Both views are 70% of overlayLeftSize wide. For example, 1000 gives 700.
		contentWidth = (int) (AppModel.overlayLeftSize*0.7f);
		content.getLayoutParams().width = contentWidth;
		// The answer starts collapsed at 1 pixel high, matching a closed arrow at 0 degrees.
		content.getLayoutParams().height = 1;
		header.getLayoutParams().width = contentWidth;
	}
	
	public void setData(String headline, String data) {
		headerText.setText(headline);
		contentText.setText(data);
		
		// AT_MOST at contentWidth wraps the text to that width, and an UNSPECIFIED height lets it
		// report its full height.
		header.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
		smallHeight = header.getMeasuredHeight();
		
		content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
		contentHeight = content.getMeasuredHeight();
	}
	
	public void setOpen(boolean open) {
		// Setting the state it already has does nothing. A change plays the animator forward or in
		// reverse.
		if(this.open != open) {
			this.open = open;
			if(open) {
				animator.start();
			} else {
				animator.reverse();
			}
		}

	}
}
