/*
 * Expandable info box of stacked rows. The first InfoBoxItemView sits directly in the item list,
 * and each later one goes into a nested container that can be shown or hidden. The first row's
 * arrow marks that rows are hidden. Rows arrive one at a time through addInfo, or are created and
 * reused by position in refreshData. An alert line and a background color per kind (source,
 * destination, error, normal) complete the box. After the first layout pass, onGlobalLayout
 * unregisters itself and toggles once, which opens the nested container.
 */
package com.dranetec.lib.tracking.infoBox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class InfoBoxView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    LinearLayout infoBoxItems, parent, expandedView;
    TextView alertTitle;
    /**
     * Set to false in the main constructor and not read by this class; expansion state is taken
     * from the nested container's visibility instead.
     */
    boolean isExpanded = true;
    /**
     * Rows in insertion order; index 0 is the row in the item list, and the rest sit in
     * expandedView.
     */
    List<InfoBoxItemView> infoBoxItemViews;
    Context mContext;
    InfoBoxModel.Type mType;

    public InfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public InfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.infobox, this, true);
        init();
        isExpanded = false;
        // The listener fires after the first layout, then onGlobalLayout removes it and toggles,
        // so a box with several rows starts expanded.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Skips the base layout and the listener, leaving every view field null; subclasses using it
     * must inflate and wire their own views.
     */
    public InfoBoxView(@NonNull Context context, boolean isActivity) {
        super(context, null, 0);
    }

    private void init() {
        parent = (LinearLayout) findViewById(R.id.parent);
        infoBoxItems = (LinearLayout) findViewById(R.id.info_items);
        alertTitle = (TextView) findViewById(R.id.alert_title);
        // The nested container is built in code, not inflated, and is not attached until a second
        // row is added.
        expandedView = new LinearLayout(mContext);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expandedView.setLayoutParams(rlp);
        expandedView.setOrientation(VERTICAL);
        expandedView.setVisibility(GONE);
        infoBoxItemViews = new ArrayList<>();
    }

    /**
     * Example: adding rows A, B and C puts A into the item list, attaches expandedView after A
     * when B arrives, and places B and C inside it.
     */
    public void addInfo(InfoBoxItemView view) {

        if (view == null || infoBoxItems == null)
            return;

        LinearLayout parent;
        if (infoBoxItemViews.isEmpty()) {
            parent = infoBoxItems;
        } else {
            // At exactly the second row the nested container joins the item list; the size check
            // attaches it only once.
            if (infoBoxItemViews.size() == 1) {
                infoBoxItems.addView(expandedView);
            }
            parent = expandedView;
        }

        parent.addView(view);
        infoBoxItemViews.add(view);

        // The first row's arrow appears once a row can be hidden, and only while the container is
        // collapsed.
        if (infoBoxItemViews.size() > 1 && expandedView.getVisibility() == GONE)
            infoBoxItemViews.get(0).showArrow();

        if (infoBoxItemViews.isEmpty()) {
            infoBoxItems.setVisibility(GONE);
        } else {
            infoBoxItems.setVisibility(VISIBLE);
        }
    }

    public InfoBoxModel.Type getType() {
        return mType;
    }

    public Bitmap getViewAsBitmap(Activity activity) {
        return HTMapUtils.createBitmapFromView(activity, this);
    }

    public void hideAlert() {
        this.alertTitle.setVisibility(GONE);
    }

    public boolean isAlertVisible() {
        return this.alertTitle.getVisibility() == VISIBLE;
    }

    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists from API 16; older versions offer only the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // expandedView starts GONE, so this first toggle makes it visible and hides the arrow.
        toggleExpandCollapse();
    }

    public void refreshData(InfoBoxModel infoBoxModel) {

        // The alert text is updated even when the list is empty, but its visibility is left as it
        // was.
        setAlertTitle(infoBoxModel.getAlertTitle());

        List<InfoBoxItemModel> infoBoxItemModels = infoBoxModel.getInfoBoxItemModels();

        int size = infoBoxItemModels.size();
        // An empty list leaves the existing rows untouched.
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            InfoBoxItemModel model = infoBoxModel.getInfoBoxItemModels().get(i);
            InfoBoxItemView infoBoxItemView = null;

            // Positions without a row yet get a new one through addInfo, so it lands in the right
            // container, while existing rows are refilled in place. With 2 rows and 3 models, rows
            // 0 and 1 are refilled and a third is added. With more rows than models, the extra
            // rows keep their old content.
            if (infoBoxItemViews.size() <= 0 || infoBoxItemViews.size() <= i) {
                addInfo(new InfoBoxItemView(mContext).setInfoBoxItemModel(model));
                continue;
            }

            infoBoxItemView = infoBoxItemViews.get(i);
            infoBoxItemView.setInfoBoxItemModel(model);
        }

    }

    public void setAlertBackground(int color) {
        this.alertTitle.setBackgroundColor(color);
    }

    public void setAlertBackgroundResource(int resource) {
        this.alertTitle.setBackgroundResource(resource);
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle.setText(alertTitle);
    }

    @Override
    public void setBackgroundColor(int color) {
        infoBoxItems.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        infoBoxItems.setBackgroundResource(resid);
    }

    public void setDestinationType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_destination));
    }

    public void setErrorType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_error));
    }

    public void setNormalType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_normal));
    }

    public void setSourceType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_source));
    }

    public void setType(InfoBoxModel.Type type) {
        this.mType = type;
    }

    public void showAlert() {
        this.alertTitle.setVisibility(VISIBLE);
    }

    public void showAlert(String alertTile) {
        setAlertTitle(alertTile);
        this.alertTitle.setVisibility(VISIBLE);
    }

    /**
     * The visibility of expandedView is the only expansion state; the arrow changes only when
     * there is more than one row, so a lone row never shows one.
     */
    public void toggleExpandCollapse() {
        if (expandedView.getVisibility() == VISIBLE) {
            expandedView.setVisibility(GONE);
            if (infoBoxItemViews.size() > 1)
                infoBoxItemViews.get(0).showArrow();
        } else {
            expandedView.setVisibility(VISIBLE);
            if (infoBoxItemViews.size() > 1)
                infoBoxItemViews.get(0).hideArrow();
        }
    }

}
