/*
 * A horizontal LinearLayoutManager that rescales every visible child after each layout pass and
 * each horizontal scroll, so the zoom follows the items as they move.
 */
package com.fenveno.happybirthdayinstadp.common;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list whose items shrink with their distance from the middle of the list.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * A child shrinks by at most 15%, which it reaches at 90% of half the width away from the
     * middle.
     */
    private static final float SHRINK_AMOUNT = 0.15f, SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        float middle = getWidth() / 2f;
        float reach = SHRINK_DISTANCE * middle;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = Math.min(reach, Math.abs(middle - childMiddle));
            // For a width of 1000, middle is 500 and reach is 450. A child centred at 275 is 225
            // away, so its scale is 1 - 0.15 × 225/450 = 0.925. At width 0, reach is 0 and the
            // scale stays 1, which avoids dividing by zero.
            float scale = reach <= 0 ? 1f : 1f - SHRINK_AMOUNT * distance / reach;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
