/*
 * Builds the action summary. After inflating its layout, the constructor adds the given header
 * view and then lays out the given item views two per horizontal row, with a divider between them.
 * Header and items arrive fully built and are only placed here, so the list order fixed at
 * construction decides what appears. No method adds or removes items afterwards.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dranetec.lib.R;

import java.util.List;

/**
 * ActionSummaryView for the actions and corresponding activities.
 */

public class ActionSummaryView extends LinearLayout {
    private Context mContext;
    LinearLayout parentView;
    ActionSummaryHeaderView actionSummaryHeaderView;
    List<ActionSummaryItemView> actionSummaryItems;

    public ActionSummaryView(Context context, @Nullable AttributeSet attrs, ActionSummaryHeaderView view, List<ActionSummaryItemView> items) {
        this(context, attrs, 0, view, items);
    }

    public ActionSummaryView(Context context, ActionSummaryHeaderView view, List<ActionSummaryItemView> items) {
        this(context, null, view, items);
    }

    public ActionSummaryView(Context mContext, @Nullable AttributeSet attrs, int defStyleAttr, ActionSummaryHeaderView view, List<ActionSummaryItemView> items) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        LayoutInflater.from(mContext).inflate(R.layout.action_summary, this, true);
        parentView = (LinearLayout) findViewById(R.id.action_summary);
        this.actionSummaryHeaderView = view;
        this.actionSummaryItems = items;
        initActionSummary();
    }

    private void initActionSummary() {
        // A null header is allowed and leaves the summary without one.
        if (actionSummaryHeaderView != null) {
            parentView.addView(actionSummaryHeaderView);
        }
        // With no items, the header, if there is one, is all that is shown.
        if (actionSummaryItems == null || actionSummaryItems.isEmpty()) {
            return;
        }
        // weight of 1.0f on each item so that two items in a row share the width equally
        final LayoutParams singleItemParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        int itemListSize = actionSummaryItems.size();
        for (int i = 0; i < itemListSize; i++) {
            ActionSummaryItemView item = actionSummaryItems.get(i);
            // A view can have only one parent, so an item already attached elsewhere is detached
            // first; otherwise addView would throw IllegalStateException.
            if (item.getParent() != null) {
                ((ViewGroup) (item.getParent())).removeView(item);
            }
            // Creating horizontal layout to set divider between two items
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_summary_divider, null));
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            item.setLayoutParams(singleItemParams);
            linearLayout.addView(item);
            // Pairs the items. With five items the loop builds rows (0,1), (2,3) and (4), because
            // the extra i++ together with the loop's own step moves forward by two. A final odd
            // item gets a row to itself and still fills the width through its weight.
            if (i + 1 < itemListSize) {
                ActionSummaryItemView item2 = actionSummaryItems.get(i + 1);
                if (item2.getParent() != null) {
                    ((ViewGroup) (item2.getParent())).removeView(item2);
                }
                item2.setLayoutParams(singleItemParams);
                linearLayout.addView(item2);
                i++;
            }
            parentView.addView(linearLayout);
        }
    }

}
