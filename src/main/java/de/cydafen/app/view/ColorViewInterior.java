/*
 * Extends a color stripe with a detail panel that holds a title, a choose button and a list of
 * nested colors. The panel starts transparent and fades in over 300 ms when anim expands the
 * stripe, then fades back out when the stripe shrinks. The button pushes the current model into
 * the inherited selected subject, which ColorPicker forwards to its own. setInnerWidth sizes the
 * panel to the expanded width, so it must run after init has built the panel.
 */
package de.cydafen.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;

public class ColorViewInterior extends ColorView {

    protected FrameLayout content;
    private ValueAnimator animator;
    private CustomTextView title;
    private ColorListView colorList;
    private boolean show;
    private Button btn;

    public ColorViewInterior(Context context) {
        super(context);
    }

    public ColorViewInterior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorViewInterior(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        setClipChildren(false);
        setClipToPadding(false);

        content = new FrameLayout(getContext());
        content.setClipChildren(false);
        content.setClipToPadding(false);
        // Clipping is turned off on this view and on the panel, so child content may draw past
        // their bounds.
        addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // The animator drives only the panel's alpha, from 0 to 1.
        animator = ValueAnimator.ofFloat(0,1);
        animator.addUpdateListener(a -> {
            float val = (float) a.getAnimatedValue();
            content.setAlpha(val);
        });

        animator.setDuration(300);

        title = new CustomTextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_big));
        title.setCustomFont(getResources().getString(R.string.meta_thin));
        title.setTextColor(0xffffffff);
        title.setGravity(Gravity.CENTER);

        content.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        btn = new Button(getContext());
        btn.setText(R.string.filter_cta_choose);
        btn.setOnClickListener(e -> selected.onNext(getColor()));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.left_padding);
        // The bottom margin equals the color list's height plus the top padding, so the button
        // sits just above the list anchored at the bottom.
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.interior_detail_color_height) + getResources().getDimensionPixelOffset(R.dimen.top_padding);
        content.addView(btn, lp);

        colorList = new ColorListView(getContext());
        lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.interior_detail_color_height));
        lp.gravity = Gravity.BOTTOM;
        content.addView(colorList, lp);


        content.setAlpha(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Moves the title right by half the inherited slant after every layout.
        title.setTranslationX((float) slant / 2f);
    }

    @Override
    public void setColor(ColorViewModel color) {
        super.setColor(color);
        if (color != null) {
            title.setText(color.name);
            // The model's nested colors go to the list; a null model leaves the title and the list
            // unchanged.
            colorList.setModel(getColor().colors);
            requestLayout();
        }
    }

    @Override
    public void anim(int w, boolean exp) {
        super.anim(w, exp);

        // show mirrors the panel's target state, so repeated calls with the same flag do not
        // restart the fade; reverse plays it back toward 0.
        if (show != exp) {
            if (exp) animator.start();
            else animator.reverse();
            show = exp;
        }
    }

    @Override
    public void setInnerWidth(int innerWidth) {
        super.setInnerWidth(innerWidth);
        content.getLayoutParams().width = innerWidth;
    }
}
