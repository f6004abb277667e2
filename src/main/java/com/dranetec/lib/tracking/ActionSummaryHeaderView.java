/*
 * Header row for the action summary. The constructor inflates a layout into this LinearLayout and
 * looks up its icon and text views, and the setters then change those views in place. Every setter
 * depends on construction having finished.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;

/**
 * ActionSummaryHeaderView for the action summary view.
 */

public class ActionSummaryHeaderView extends LinearLayout {
    Context mContext;
    ImageView headerIcon;
    TextView headerText;

    public ActionSummaryHeaderView(Context mContext) {
        this(mContext, null);
    }

    public ActionSummaryHeaderView(Context mContext, @Nullable AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    public ActionSummaryHeaderView(Context mContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;

        // Passing this with attachToRoot true adds the layout's children under this view, which is
        // what lets findViewById in initView find them.
        LayoutInflater.from(mContext).inflate(R.layout.action_summary_header, this, true);
        initView();
    }

    private void initView() {
        headerIcon = (ImageView) findViewById(R.id.header_icon);
        headerText = (TextView) findViewById(R.id.header_text);
    }

    public void setHeaderIcon(int resId) {
        headerIcon.setImageResource(resId);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void setHeaderFontSize(int size) {
        headerText.setTextSize(size);
    }

    /**
     * TextView.setTextColor reads the argument as a color value, so a resource id must be resolved
     * to a color before it is passed in.
     */
    public void setHeaderFontColor(int colorRes) {
        headerText.setTextColor(colorRes);
    }
}
