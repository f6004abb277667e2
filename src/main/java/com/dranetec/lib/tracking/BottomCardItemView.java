/*
 * Card row with a description and an action button. Construction inflates the layout, binds the
 * child views, then applies styled attributes from XML, falling back to library colors and
 * dimensions. A button press reaches the registered listener only after the ripple animation
 * completes, through onComplete. showProgressLoading fades the ripple-wrapped button out and a
 * progress bar in, and hideProgressLoading calls the collapse and expand helpers. The button color
 * is set on a GradientDrawable layer looked up from a drawable resource, not on the text view
 * itself.
 */
package com.dranetec.lib.tracking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.view.RippleView;
import com.dranetec.lib.tracking.model.BottomCardItemModel;

public class BottomCardItemView extends RelativeLayout implements RippleView.OnRippleCompleteListener {
    TextView description, actionButtonText;
    RelativeLayout mParent;
    RippleView mActionRippleView;
    ProgressBar mProgressBar;
    private final Context mContext;
    private String descriptionString;
    private String actionString;
    private int backgroundColor;
    private int descriptionTextColor;
    private int buttonTextColor;
    private int buttonLeftDrawable;
    private float buttonDrawablePadding;
    private float buttonCornerRadius;
    private float descriptionTextSize;
    private float actionButtonTextSize;
    /**
     * Stored by setActionButtonOnClickListener and called only from onComplete. It stays null
     * until set, and in that case a completed ripple does nothing.
     */
    View.OnClickListener onClickListener;
    private int buttonBackgroundColor;
    /**
     * The layer with id roundShape, found in initView; the color and corner radius setters change
     * this object.
     */
    GradientDrawable buttonBackground;

    public BottomCardItemView(Context context) {
        this(context, null);
    }

    public BottomCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.bottom_card_view_item, this, true);
        // initView must run before initAttributes, because the attribute step writes into the
        // views and the background layer that initView looks up.
        initView();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Each lookup below falls back to a library resource when the attribute is not set; the
        // two text attributes fall back to null and the drawable falls back to 0.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BottomCardItemView);
        descriptionString = styledAttributes.getString(R.styleable.BottomCardItemView_descriptionText);
        actionString = styledAttributes.getString(R.styleable.BottomCardItemView_actionText);
        backgroundColor = styledAttributes.getColor(R.styleable.BottomCardItemView_backgroundColor, getResources().getColor(R.color.bottom_card_view_item));
        buttonBackgroundColor = styledAttributes.getColor(R.styleable.BottomCardItemView_buttonBackGroundColor, getResources().getColor(R.color.bottom_card_view_action_button));
        descriptionTextSize = styledAttributes.getDimension(R.styleable.BottomCardItemView_descriptionTextSize, getResources().getDimension(R.dimen.text_small));
        actionButtonTextSize = styledAttributes.getDimension(R.styleable.BottomCardItemView_buttonTextSize, getResources().getDimension(R.dimen.text_very_small));
        descriptionTextColor = styledAttributes.getColor(R.styleable.BottomCardItemView_descriptionTextColor, getResources().getColor(R.color.bottom_card_view_description_text));
        buttonTextColor = styledAttributes.getColor(R.styleable.BottomCardItemView_buttonTextColor, getResources().getColor(R.color.bottom_card_view_action_button_text));
        // 0 stands for no drawable, which setCompoundDrawablesWithIntrinsicBounds treats as
        // leaving the left side empty.
        buttonLeftDrawable = styledAttributes.getResourceId(R.styleable.BottomCardItemView_buttonLeftDrawable, 0);
        buttonDrawablePadding = styledAttributes.getDimension(R.styleable.BottomCardItemView_buttonDrawablePadding, getResources().getDimension(R.dimen.padding_base));
        buttonCornerRadius = styledAttributes.getDimension(R.styleable.BottomCardItemView_cornerRadius, getResources().getDimension(R.dimen.bottom_card_action_button_corner_radius));
        setDescription(descriptionString);
        setActionButtonText(actionString);
        // Dimensions come back as float pixels and are truncated to int, so 12.75px becomes 12px.
        // The text sizes are then set with COMPLEX_UNIT_PX, so no further scaling is applied.
        setActionButtonBackgroundCornerRadius((int) buttonCornerRadius);
        setActionButtonTextSize(TypedValue.COMPLEX_UNIT_PX, (int) actionButtonTextSize);
        setDescriptionTextSize(TypedValue.COMPLEX_UNIT_PX, (int) descriptionTextSize);
        setActionButtonTextLeftDrawable(buttonLeftDrawable);
        setActionButtonTextLeftDrawablePadding((int) buttonDrawablePadding);
        mParent.setBackgroundColor(backgroundColor);
        actionButtonText.setTextColor(buttonTextColor);
        Log.d("BottomCardItemView", "initAttributes: " + buttonBackgroundColor);
        buttonBackground.setColor(buttonBackgroundColor);
        description.setTextColor(descriptionTextColor);
        // recycle hands the TypedArray back for reuse and must come after the last read from it.
        styledAttributes.recycle();
    }

    private void initView() {
        mParent = (RelativeLayout) findViewById(R.id.parent);
        description = (TextView) findViewById(R.id.description);
        mActionRippleView = (RippleView) findViewById(R.id.action_text_ripple);
        actionButtonText = (TextView) findViewById(R.id.action_text);
        mActionRippleView.setOnRippleCompleteListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The layer is cast to GradientDrawable, so the resource must hold a layer with id
        // roundShape of that type or the cast throws ClassCastException. A missing id yields null,
        // and the later setColor call then throws NullPointerException.
        LayerDrawable shape = (LayerDrawable) getResources().getDrawable(R.drawable.background);
        buttonBackground = (GradientDrawable) shape.findDrawableByLayerId(R.id.roundShape);
    }

    /**
     * Collapses the progress bar and expands the ripple view, which showProgressLoading set to
     * GONE at the end of its fade.
     */
    public void hideProgressLoading() {
        AnimationUtils.collapse(mProgressBar);
        AnimationUtils.expand(mActionRippleView);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (actionButtonText != null && onClickListener != null) {
            onClickListener.onClick(actionButtonText);
        }
    }

    /**
     * Both setters also make their views visible, so refreshing shows the description and the
     * button even if they were hidden.
     */
    public void refreshData(BottomCardItemModel data) {
        setDescription(data.getDescription());
        setActionButtonText(data.getActionButtonText());
    }

    public void setActionButtonBackgroundColor(int colorRes) {
        buttonBackground.setColor(colorRes);
    }

    public void setActionButtonBackgroundCornerRadius(int radius) {
        buttonBackground.setCornerRadius(radius);
    }

    public void setActionButtonIcon(int icon) {
        setActionButtonTextLeftDrawable(icon);
    }

    public void setActionButtonOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setActionButtonText(String text) {
        actionButtonText.setText(text);
        actionButtonText.setVisibility(View.VISIBLE);
    }

    public void setActionButtonTextColor(int colorRes) {
        actionButtonText.setTextColor(colorRes);
    }

    /**
     * Top, right and bottom are passed 0, so each call also clears any drawables on those sides.
     */
    public void setActionButtonTextLeftDrawable(int drawable) {
        actionButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    public void setActionButtonTextLeftDrawablePadding(int padding) {
        actionButtonText.setCompoundDrawablePadding(padding);
    }

    public void setActionButtonTextSize(int size) {
        actionButtonText.setTextSize(size);
    }

    public void setActionButtonTextSize(int unit, int size) {
        actionButtonText.setTextSize(unit, size);
    }

    public void setDescription(String description) {
        this.description.setText(description);
        this.description.setVisibility(View.VISIBLE);
    }

    public void setDescriptionTextColor(int color) {
        description.setTextColor(color);
    }

    public void setDescriptionTextSize(int size) {
        description.setTextSize(size);
    }

    public void setDescriptionTextSize(int unit, int size) {
        description.setTextSize(unit, size);
    }

    /**
     * Clears the text and makes the text view's background transparent; the left drawable stays,
     * so only the icon remains visible.
     */
    public void showOnlyActionButtonIcon() {
        actionButtonText.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        actionButtonText.setText("");
    }

    public void showProgressLoading() {
        // Both fades run together over 300 ms. The progress bar is made visible before start so
        // that its fade-in from alpha 0 can be seen.
        ObjectAnimator rippleViewAnim = ObjectAnimator.ofFloat(mActionRippleView, View.ALPHA, 1f, 0f);
        ObjectAnimator progresBarViewAnim = ObjectAnimator.ofFloat(mProgressBar, View.ALPHA, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rippleViewAnim, progresBarViewAnim);
        animatorSet.setDuration(300);
        // The listener sits on the ripple animator, so the ripple view is set GONE only after it
        // has fully faded, which takes it out of layout and out of touch handling.
        rippleViewAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mActionRippleView.setVisibility(View.GONE);
            }
        });
        mProgressBar.setVisibility(View.VISIBLE);
        animatorSet.start();
    }


    public void showProgressLoading(String description) {
        setDescription(description);
        showProgressLoading();
    }
}
