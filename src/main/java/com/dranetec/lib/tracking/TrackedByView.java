/*
 * Row view that shows how many people are tracking, plus an optional action label, both taken from
 * a TrackedByModel. refreshData sets the count text and shows the label when the model supplies a
 * title or an icon.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.tracking.model.TrackedByModel;

/**
 * {@link TrackedByView} use to show number of people tracking view
 */


public class TrackedByView extends RelativeLayout {

    TextView numberOfPeople;
    TextView actionButtonText;
    private Context mContext;

    public TrackedByView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tracked_by_view, this, true);
        initView();
    }

    private void initView() {
        numberOfPeople = (TextView) findViewById(R.id.number_of_people);
        actionButtonText = (TextView) findViewById(R.id.action_text);
    }

    public void refreshData(TrackedByModel trackedByModel) {
        numberOfPeople.setText(trackedByModel.getNumberOfPeople());
        // A title or an icon can only make the label visible. This class never hides it again, so
        // it keeps the layout's initial visibility or stays visible after an earlier refresh.
        if (!HTTextUtils.isEmpty(trackedByModel.getActionTitle())) {
            actionButtonText.setText(trackedByModel.getActionTitle());
            actionButtonText.setVisibility(VISIBLE);
        }
        if (trackedByModel.getActionButtonIcon() != 0) {
            // The icon is placed at the start of the label, with no top, end or bottom drawable.
            actionButtonText.setCompoundDrawablesWithIntrinsicBounds(trackedByModel.getActionButtonIcon(), 0, 0, 0);
            actionButtonText.setVisibility(VISIBLE);
        }
        // A null listener keeps whichever listener was set before.
        if (trackedByModel.getActionButtonListener() != null) {
            actionButtonText.setOnClickListener(trackedByModel.getActionButtonListener());
        }
    }

    public void setActionButtonOnClickListener(View.OnClickListener onClickListener) {
        actionButtonText.setOnClickListener(onClickListener);
    }
}
