/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centred in the RecyclerView
 * rather than just brought into view. Each smoothScrollToPosition call builds a fresh
 * CenterSmoothScroller, gives it the position and hands it to startSmoothScroll. The inner
 * scroller changes only the final offset and the speed, and asks the outer manager for the scroll
 * direction.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The RecyclerView.State argument is not used; only the target position reaches the scroller.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView
                .getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    /**
     * Inner, non-static class so it can call the enclosing manager's
     * computeScrollVectorForPosition.
     */
    private class CenterSmoothScroller extends LinearSmoothScroller {

        /**
         * Time budget per inch of travel, turned into a per-pixel speed below.
         */
        private static final float MILLISECONDS_PER_INCH = 300f;

        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the offset between the box centre and the view centre, so snapPreference is
         * ignored and the item always lands centred; e.g. box 0..1000 (centre 500) and view
         * 100..300 (centre 200) gives 300.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * Milliseconds per pixel: at 420 dpi this is 300 / 420 ≈ 0.714 ms per pixel, so the same
         * physical distance takes the same time on any density.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }

        /**
         * Without this direction vector the scroller could not know which way to move toward an
         * item that is not yet laid out.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

    }

}
