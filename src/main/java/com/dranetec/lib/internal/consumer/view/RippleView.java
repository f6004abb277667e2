/*
 * A RelativeLayout that records where a touch went down and, when clicked, grows a translucent
 * circle from that point until it reaches the view's diagonal over 200 ms. The circle is drawn
 * above the children in dispatchDraw. When the animation ends, the circle is cleared and the
 * completion listener is called. The click itself is handled by super.performClick before the
 * ripple starts, so ordinary click listeners run at once and the completion listener runs about
 * 200 ms later.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that answers a click with a ripple spreading from the touch point, and tells its
 * listener once the ripple is over.
 */
public class RippleView extends RelativeLayout {

    private static final long RIPPLE_DURATION = 200L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y, radius;
    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // Being clickable makes the layout receive the full touch gesture, so a tap reaches
        // performClick.
        setClickable(true);
        // Black with alpha 0x33, about 20% opacity.
        paint.setColor(0x33000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener onRippleCompleteListener) {
        this.onRippleCompleteListener = onRippleCompleteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap calls performClick on touch up, so the circle's centre is the latest down
            // point.
            x = event.getX();
            y = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The end radius is the view's diagonal, so a circle from any point inside covers the
        // whole view; for example, 300 by 400 gives 500.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(getWidth(), getHeight()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                invalidate();
                if (onRippleCompleteListener != null)
                    onRippleCompleteListener.onComplete(RippleView.this);
            }
        });
        animator.setDuration(RIPPLE_DURATION).start();
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A radius of 0 means no ripple. Drawing after super draws the circle over the children.
        if (radius > 0)
            canvas.drawCircle(x, y, radius, paint);
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
