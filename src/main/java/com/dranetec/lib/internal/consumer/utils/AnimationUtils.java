/*
 * Expands and collapses views by driving their layout height with a ValueAnimator over a shared
 * 300 ms duration. expand and expandWithCustomHeight make the view visible and grow it from 0
 * through animateHeight, which sets a final height on the last frame. collapse shrinks the view
 * from its current height to 0, hides it, and then restores the layout height it had before.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows and hides views by animating their height.
 */
public class AnimationUtils {

    private static final long DURATION = 300L;

    /**
     * Shows the view, growing it from 0 to its measured height, then gives it back its height.
     */
    public static void expand(View view) {
        // UNSPECIFIED lets the view report its full content height, which becomes the animation
        // target.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // An explicit layout height is kept after the animation, while a zero height ends as
        // WRAP_CONTENT.
        animateHeight(view, view.getMeasuredHeight(), params == null || params.height == 0
                ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
    }

    /**
     * Shows the view, growing it from 0 to the given height in pixels, which it keeps.
     */
    public static void expandWithCustomHeight(View view, int height) {
        animateHeight(view, height, height);
    }

    /**
     * Shrinks the view to 0, then hides it and gives it back its height.
     */
    public static void collapse(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that is already hidden, or has no layout params, is just set GONE without
        // animating.
        if (params == null || view.getVisibility() == View.GONE) {
            view.setVisibility(View.GONE);
            return;
        }
        // Saved so the view regains its layout height after collapsing and can be expanded again.
        final int height = params.height;
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                params.height = height;
                view.requestLayout();
            }
        });
        animator.setDuration(DURATION).start();
    }

    private static void animateHeight(final View view, int target, final int finalHeight) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Made visible before the params check, so a view without layout params still appears,
        // just without animation.
        view.setVisibility(View.VISIBLE);
        if (params == null)
            return;
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame the height becomes finalHeight; for example, a measured 200 px
                // with a wrapped height ends as WRAP_CONTENT instead of a fixed 200.
                params.height = animation.getAnimatedFraction() == 1f ? finalHeight
                        : (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.setDuration(DURATION).start();
    }
}
