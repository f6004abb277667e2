/*
 * Info box for an activity, built from its own fixed layout. It has one header row and an
 * expandable area holding two more rows, and these are filled from the first three item models.
 * toggleExpandCollapse flips the expandable area and moves the header's arrow so it shows only
 * while rows are hidden.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.List;

public class ActivityInfoBoxView extends InfoBoxView {

    /**
     * Fixed slots: activityType is the always-visible header row, while activityMetaData and
     * battery live inside expandView.
     */
    InfoBoxItemView activityType, battery, activityMetaData;
    LinearLayout infoBoxItems, activityParent, expandView;
    View view;

    public ActivityInfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public ActivityInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Uses the base constructor that skips the base layout, so this class inflates its own
        // layout and fills its own view fields; attrs and defStyleAttr are not passed on.
        super(context, true);
        view = LayoutInflater.from(context).inflate(R.layout.activity_info_box, this, true);
        init();
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(context, R.color.info_box_normal));
    }

    /**
     * The header and item list are looked up inside activity_parent and the two extra rows inside
     * expandView, so the layout must nest them that way.
     */
    private void init() {
        activityParent = (LinearLayout) view.findViewById(R.id.activity_parent);
        activityType = (InfoBoxItemView) activityParent.findViewById(R.id.activity_type);
        infoBoxItems = (LinearLayout) activityParent.findViewById(R.id.info_items);
        expandView = (LinearLayout) activityParent.findViewById(R.id.expand_view);
        activityMetaData = (InfoBoxItemView) expandView.findViewById(R.id.activity_meta_data);
        battery = (InfoBoxItemView) expandView.findViewById(R.id.battery);
    }

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        toggleExpandCollapse();
    }

    @Override
    public void refreshData(InfoBoxModel infoBoxModel) {

        List<InfoBoxItemModel> infoBoxItemModelList = infoBoxModel.getInfoBoxItemModels();

        // Models map by position: index 0 to the header, 1 to the metadata row, 2 to the battery
        // row, and anything past index 2 is not shown. With a list of two, the battery row keeps
        // whatever it showed before.
        int size = infoBoxItemModelList.size();

        if (!infoBoxItemModelList.isEmpty()) {
            infoBoxItems.setVisibility(VISIBLE);
        } else {
            infoBoxItems.setVisibility(GONE);
        }

        // The arrow signals hidden rows, so it appears only when there is a second model and the
        // extra area is collapsed; with a single model it is hidden.
        if (size > 1 && expandView.getVisibility() == GONE)
            activityType.showArrow();
        else
            activityType.hideArrow();

        if (size > 0)
            activityType.setInfoBoxItemModel(infoBoxItemModelList.get(0));
        if (size > 1)
            activityMetaData.setInfoBoxItemModel(infoBoxItemModelList.get(1));
        if (size > 2)
            battery.setInfoBoxItemModel(infoBoxItemModelList.get(2));
    }

    @Override
    public void toggleExpandCollapse() {
        // Visible and gone alternate on each call, and the header arrow always takes the opposite
        // state of the extra area.
        if (expandView.getVisibility() == VISIBLE) {
            expandView.setVisibility(GONE);
            activityType.showArrow();
        } else {
            expandView.setVisibility(VISIBLE);
            activityType.hideArrow();
        }
    }
}
