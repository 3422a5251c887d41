/*
 * Draws a horizontal step indicator: a grey 2px track, a content layer with one grey circle and
 * one label per added item, and a red marker circle on top. Callers add items in left-to-right
 * order through addItem, and each item can get a click action on both its circle and its label.
 * onLayout spreads the item circles evenly across the width and places each label below its
 * circle. setPos moves the red marker using the same spacing, so a fractional position puts it
 * between two items.
 */
package de.cydafen.app.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomTextView;
import de.cydafen.app.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class BotSlider extends FrameLayout {

    /**
     * List order is slot order, and each index decides both the label's gravity and its horizontal
     * place.
     */
    private final List<Item> items = new ArrayList<>();

    private ImageView circle;
    private View line;
    private FrameLayout content;

    /**
     * Pixel size from resources, used to center the track, to push labels below the circles and to
     * keep circles inside the right edge.
     */
    private int circleSize;
    private float pos;

    public BotSlider(Context context) {
        super(context);
        init();
    }

    public BotSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BotSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circleSize = getResources().getDimensionPixelOffset( R.dimen.slider_circle_size );

        line = new View( getContext() );
        // At circleSize/2 the track runs through the middle of a circleSize-high circle row.
        line.setY( circleSize/2.0f );
        line.setBackgroundColor( getResources().getColor( R.color.grey ) );
        addView( line, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, 2 ) );

        content = new FrameLayout( getContext() );
        addView( content, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );

        circle = new ImageView( getContext() );
        circle.setImageResource( R.drawable.slider_circle );
        // MULTIPLY tints the shared drawable red, while item circles get grey the same way, so the
        // marker stands out.
        circle.setColorFilter( getResources().getColor( R.color.seat_red ), PorterDuff.Mode.MULTIPLY );

        // Added last, so it draws above both the track and the content layer.
        addView( circle, new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );

    }

    public void addItem( CharSequence name, final Action0 click ) {
        Item item = new Item();

        item.name = name;

        item.circle = new ImageView( getContext() );
        // With a null click, neither the circle nor the label gets a listener.
        if ( click != null )
            item.circle.setOnClickListener( (v) -> click.call() );
        item.circle.setImageResource( R.drawable.slider_circle );
        item.circle.setColorFilter( getResources().getColor( R.color.grey ), PorterDuff.Mode.MULTIPLY );
        LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        content.addView( item.circle, lp );

        item.tx = new CustomTextView( getContext(), null, R.style.txSliderNav );
        item.tx.setText( name );
        item.tx.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize( R.dimen.text_normal ) );
        item.tx.setCustomFont( getResources().getString( R.string.meta_condensed_bold ) );
        item.tx.setTextColor( getResources().getColor( R.color.dark_grey ) );
        if ( click != null )
            item.tx.setOnClickListener( (v) -> click.call() );
        LayoutParams lp1 = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A top margin of circleSize puts the label just below its circle.
        lp1.topMargin = circleSize;
        content.addView( item.tx, lp1 );

        items.add( item );

        // Gravity is recomputed on every add because the old last item becomes a middle one: a
        // third item turns item 1 from RIGHT to CENTER_HORIZONTAL.
        alignLabels();

        requestLayout();
    }

    // First label aligns left, last aligns right, the rest are centered.
    private void alignLabels() {

        for ( int ii  = 0; ii < items.size(); ii++ ) {
            Item item = items.get( ii );
            if ( ii == 0 )
                item.tx.setGravity( Gravity.LEFT );
            else if ( ii == items.size() - 1 )
                item.tx.setGravity( Gravity.RIGHT );
            else
                item.tx.setGravity( Gravity.CENTER_HORIZONTAL );

        }

    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        int width = right - left;
        int pos = 0;

        for ( Item item : items ) {
            // Item index to horizontal fraction: with 3 items on a 300px-wide view, indices 0,1,2
            // give x = 0, 150, 300. A single item sits at 0.
            float x = (float) pos / Math.max( 1, items.size() - 1 ) * width;
            Ln.d( "ww " + width + " pos " + pos + " x " + x );
            // pos == 0 is tested first, so a single item keeps its label at the left edge. The
            // last label ends flush right by subtracting its measured width, and middle labels are
            // centered on x.
            if ( pos == 0 )
                item.tx.setTranslationX( x );
            else if ( pos == items.size() - 1  )
                item.tx.setTranslationX( width - item.tx.getMeasuredWidth() );
            else
                item.tx.setTranslationX( x - item.tx.getMeasuredWidth() / 2.0f );

            // Using width minus circleSize keeps the last circle inside the view: with 3 items,
            // 300px and circleSize 30, the circles sit at x = 0, 135, 270.
            item.circle.setX( (float) pos / Math.max( 1, items.size() - 1 ) * ( width - circleSize ) );

            pos++;
        }

        super.onLayout( changed, left, top, right, bottom );
    }

    public void setPos( float pos ) {
        this.pos = pos;

        float ww = getWidth() - circleSize;
        // The spacing matches the item circles, so pos 1 lands on the second circle and 0.5 lands
        // halfway between the first two.
        float x = pos / Math.max( 1, items.size() - 1 ) * ww;
        circle.setX( x );
    }

    private static class Item {

        public CharSequence name;
        public ImageView circle;
        public CustomTextView tx;
    }
}
