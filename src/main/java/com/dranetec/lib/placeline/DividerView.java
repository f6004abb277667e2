/*
 * Draws one dashed line through the view's center, either horizontally or vertically. The
 * constructor reads the gap, dash length, thickness, color and orientation attributes once and
 * builds a single stroke Paint with a dash effect. onDraw then only works out the line's two ends
 * from the current width and height.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dranetec.lib.R;

public class DividerView extends View {

    private Paint mPaint;
    /**
     * Compared against the orientation attribute; any value other than ORIENTATION_HORIZONTAL
     * draws a vertical line.
     */
    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int dashGap;
        int dashLength;
        int dashThickness;
        int color;
        // When an attribute is unset, its default applies: 5px gap, 5px dash, 3px thickness,
        // opaque black and horizontal.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DividerView, 0, 0);

        try {
            dashGap = a.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5);
            dashLength = a.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
            dashThickness = a.getDimensionPixelSize(R.styleable.DividerView_dashThickness, 3);
            color = a.getColor(R.styleable.DividerView_color, 0xFF000000);
            orientation = a.getInt(R.styleable.DividerView_orientation, ORIENTATION_HORIZONTAL);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dashThickness);
        // The dash pattern is {on, off} with phase 0, so the defaults give a 5px dash, then a 5px
        // gap, repeating from the start of the line.
        mPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX, startY, stopX, stopY;
        if (orientation == ORIENTATION_HORIZONTAL) {
            startX = 0;
            // The line runs along the vertical middle, so a height of 20 gives y = 10, with the
            // stroke width spread evenly on both sides.
            startY = stopY = getHeight() * 0.5f;
            stopX = getWidth();
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        } else {
            startX = stopX = getWidth() * 0.5f;
            startY = 0;
            stopY = getHeight();
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }
    }
}
