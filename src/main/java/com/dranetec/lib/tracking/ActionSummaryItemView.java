/*
 * One title-and-description cell of the action summary. Construction inflates its layout and binds
 * the two text views. After that, refreshData copies an item model's title and description in, and
 * the other setters restyle the text or align the content. The gravity setters act on this
 * LinearLayout, so they move the whole inflated content rather than the text inside one TextView.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.model.ActionSummaryModel;

/**
 * ActionSummaryItemView item for action summary view.
 */

public class ActionSummaryItemView extends LinearLayout {
    TextView title;
    TextView description;
    private final Context mContext;

    public ActionSummaryItemView(Context mContext) {
        this(mContext, null);
    }

    public ActionSummaryItemView(Context mContext, @Nullable AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    public ActionSummaryItemView(Context mContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;

        LayoutInflater.from(mContext).inflate(R.layout.action_summary_item, this, true);
        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
    }

    /**
     * The argument must be non-null; the results of its getters go straight to setText.
     */
    public void refreshData(ActionSummaryModel.Item data) {
        setTitle(data.getTitle());
        setDescription(data.getDescription());
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public void setDescriptionTextSize(int size) {
        description.setTextSize(size);
    }

    public void setDescriptionTextColor(int color) {
        description.setTextColor(color);
    }

    public void setGravityLeft() {
        setGravity(Gravity.LEFT);
    }

    public void setGravityRight() {
        setGravity(Gravity.RIGHT);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * TextView.setTextSize with a single argument reads the size in scaled pixels, so 14 gives
     * 14sp.
     */
    public void setTitleTextSize(int size) {
        title.setTextSize(size);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

}
