package de.cydafen.app.view;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public class SnapRecyclerView extends RecyclerView {
    private int minimumVelocity;
    private int maximumVelocity;

    public SnapRecyclerView(Context context) {
        super(context);
        initsr();
    }

    public SnapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initsr();
    }

    public SnapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initsr();
    }

    private void initsr() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Returns true, so the fling is consumed and RecyclerView's own fling never runs; the list only
     * moves by the snap scroll below. With no item in view there is nothing to snap to, and false
     * is returned.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (Math.abs(velocityX) < minimumVelocity) {
            velocityX = 0;
        }
        // Clamps to ±maximumVelocity; a fling slower than minimumVelocity was already zeroed
        // above.
        velocityX = Math.max(-maximumVelocity, Math.min(velocityX, maximumVelocity));

        // Requires a LinearLayoutManager; any other layout manager fails this cast.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisibleView = linearLayoutManager.findFirstVisibleItemPosition();
        View firstView = linearLayoutManager.findViewByPosition(firstVisibleView);
        if (firstView == null) {
            return false;
        }

        // Snap to the next item on a forward fling, otherwise back to the first visible one
        if (velocityX > 0) {
            // A velocity exactly equal to minimumVelocity fails this test and snaps back like a
            // slow fling.
            if (Math.abs(velocityX) > minimumVelocity) {
                // getLeft is zero or negative for a partly scrolled-off item, so width + left is
                // the distance to the next item's start.
                smoothScrollBy(firstView.getWidth() + firstView.getLeft(), 0);
            } else {
                smoothScrollBy(firstView.getLeft(), 0);
            }
        } else {
            smoothScrollBy(firstView.getLeft(), 0);
        }
        return true;
    }
}
