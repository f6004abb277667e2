/*
 * ViewPager whose drag paging can be turned off with setSwipeable. While it is off, the pager
 * neither intercepts nor handles touches, so child views still receive them and pages change only
 * from code.
 */
package live.com.droiddxb.imcdriver.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Class for creating Non Swipable View Pager
 */


public class NonSwipableViewPager extends ViewPager {
    /**
     * Defaults to false, so a pager created in code starts with swiping off, while one inflated
     * from XML starts with it on.
     */
    private boolean swipeEnabled;

    public NonSwipableViewPager(@NonNull Context context) {
        super(context);
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipeable(boolean swipeStatus) {
        this.swipeEnabled = swipeStatus;
    }
}
