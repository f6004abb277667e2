/*
 * Summary box holding a single row, created in the constructor and filled through addDetail, with
 * expanding and collapsing turned off.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class SummaryInfoBoxView extends InfoBoxView {

    InfoBoxItemView item;

    public SummaryInfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public SummaryInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        item = new InfoBoxItemView(context);
        addInfo(item);
    }

    public void addDetail(String title, String subTitle, String description) {
        // Title and subtitle are joined with a bar, so "A" and "B" become "A | B"; a null
        // description is replaced by "Not Available".
        item.setTitle(title + " | " + subTitle);
        if (description != null) {
            item.setDescription(description);
        } else {
            item.setDescription("Not Available");
        }
    }

    @Override
    public void toggleExpandCollapse() {

    }
}
