/*
 * One row of an info box: a title with an optional icon, a description, an extra-detail line and
 * an arrow. It can be filled from XML attributes at inflation or later from an InfoBoxItemModel.
 * The box views that hold it call showArrow and hideArrow to mark whether more rows are hidden.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;

public class InfoBoxItemView extends LinearLayout {

    RelativeLayout parent;
    ImageView arrow, titleIcon;
    TextView title, description, moreDetail;
    String titleText, descriptionText, moreDetailText;
    int titleDrawableTop;
    Context mContext;
    /**
     * Last model applied through setInfoBoxItemModel; stored but not read within this class.
     */
    InfoBoxItemModel infoBoxItemModel;

    public InfoBoxItemView(Context context) {
        this(context, null);
    }

    public InfoBoxItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflates into this view itself, so the child lookups in init search the merged layout.
        LayoutInflater.from(context).inflate(R.layout.info_box_item, this, true);
        // Attributes must be read before init, because init applies the title, description, detail
        // and icon read here.
        initAttributes(context, attrs);
        init();
    }

    private void init() {
        parent = (RelativeLayout) findViewById(R.id.parent);
        title = (TextView) findViewById(R.id.info_box_item_title);
        titleIcon = (ImageView) findViewById(R.id.info_box_item_title_icon);
        description = (TextView) findViewById(R.id.info_box_item_description);
        moreDetail = (TextView) findViewById(R.id.info_box_item_extra_detail);
        arrow = (ImageView) findViewById(R.id.arrow);

        // Only non-empty attribute strings overwrite the layout's text, so the layout's own
        // defaults stay when an attribute is absent.
        if (!HTTextUtils.isEmpty(titleText))
            setTitle(titleText);
        if (!HTTextUtils.isEmpty(descriptionText))
            setDescription(descriptionText);
        if (!HTTextUtils.isEmpty(moreDetailText))
            setMoreDetail(moreDetailText);
        setTitleDrawableTop(titleDrawableTop);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.InfoBoxItemView);
        titleText = a.getString(R.styleable.InfoBoxItemView_title);
        descriptionText = a.getString(R.styleable.InfoBoxItemView_description);
        // 0 means no icon attribute was given; setTitleDrawableTop treats 0 as leaving the icon
        // unchanged.
        titleDrawableTop = a.getResourceId(R.styleable.InfoBoxItemView_titleDrawableTop, 0);
        moreDetailText = a.getString(R.styleable.InfoBoxItemView_moreDetail);
        // A TypedArray must be recycled after use so the framework can reuse it.
        a.recycle();
    }

    public void hideArrow() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift when the
        // arrow toggles.
        arrow.setVisibility(INVISIBLE);
    }

    public boolean isExtraDetailVisible() {
        return moreDetail != null && moreDetail.getVisibility() == VISIBLE;
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public InfoBoxItemView setInfoBoxItemModel(InfoBoxItemModel infoBoxItemModel) {
        this.infoBoxItemModel = infoBoxItemModel;

        // The title is always replaced, even with an empty or null value, while the fields below
        // change only when the model has text. An empty description or detail therefore leaves the
        // earlier text and visibility in place when a row is reused.
        setTitle(infoBoxItemModel.getTitle());

        if (!HTTextUtils.isEmpty(infoBoxItemModel.getDescription())) {
            setDescription(infoBoxItemModel.getDescription());
            description.setVisibility(VISIBLE);
        }

        if (!HTTextUtils.isEmpty(infoBoxItemModel.getMoreDetail())) {
            setMoreDetail(infoBoxItemModel.getMoreDetail());
            showExtraDetail(true);
        }

        // The icon is resolved from the model's resource name and then goes through the zero check
        // in setTitleDrawableTop.
        if (!HTTextUtils.isEmpty(infoBoxItemModel.getResourceName()))
            setTitleDrawableTop(Utils.getDrawableResource(mContext, infoBoxItemModel.getResourceName()));

        // Shown unconditionally, so a row hidden by the layout becomes visible once a model is
        // applied.
        parent.setVisibility(VISIBLE);
        // Returning this lets a caller create, fill and add a row in one expression, as
        // InfoBoxView.refreshData does.
        return this;
    }

    public void setMoreDetail(String moreDetail) {
        this.moreDetail.setText(moreDetail);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitleDrawableTop(@DrawableRes int id) {
        if (id == 0) return;
        titleIcon.setImageResource(id);
    }

    public void showArrow() {
        arrow.setVisibility(VISIBLE);
    }

    public void showExtraDetail(boolean show) {
        // Guarded against a layout without the detail view, so the call then does nothing.
        if (moreDetail == null)
            return;
        moreDetail.setVisibility(show ? VISIBLE : GONE);
    }
}
