/*
 * Rounded card button that inflates its layout into a ripple container, with a title row, an
 * optional icon and optional left and right arrows. Clicks on the title row and on each arrow go
 * to the single CTAButton.OnClickListener set by setOnButtonClickListener. While no listener is
 * set, those clicks are ignored. XML attributes choose the title style, whether the arrows show,
 * and an optional bottom view id that is looked up after inflation.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.view.RippleView;

/**
 * Class which represent rounded corner clickable view. This view also has optional arrow buttons , to scroll between multiple items
 */

public class CTAButton extends RippleView {
    private final Context mContext;
    boolean isBigCTA;
    CardView cardView;
    TextView title;
    ImageButton leftButton;
    ImageButton rightButton;
    CTAButton.OnClickListener mOnClickListener;
    LinearLayout titleLayout;
    ImageView titleIcon;
    boolean showArrowButton;
    /**
     * -1 means the bottom_view attribute was not given. The id is resolved in onFinishInflate.
     */
    private int bottomViewResId = -1;
    private View mBottomView;

    public CTAButton(Context context) {
        this(context, null);
    }

    public CTAButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTAButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // attachToRoot is true, so the inflated children become children of this view and init can
        // find them.
        LayoutInflater.from(mContext).inflate(R.layout.cta, this, true);
        // init must run before initAttr, because initAttr styles the title and arrows that init
        // looks up.
        init();
        initAttr(attrs);
    }

    private void init() {
        cardView = (CardView) findViewById(R.id.card_view);
        title = (TextView) findViewById(R.id.title);
        leftButton = (ImageButton) findViewById(R.id.left_arrow);
        rightButton = (ImageButton) findViewById(R.id.right_arrow);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onTitleButtonClick();
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onLeftButtonClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRightButtonClick();
                }
            }
        });
        // Setting any listener marks the root view clickable. The click itself does nothing.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void initAttr(AttributeSet attrs) {
        // With null attrs, as when built from code, the defaults apply: full-width title style, no
        // arrows and no bottom view.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CTAButton);
        isBigCTA = a.getBoolean(R.styleable.CTAButton_cta_full_width, true);
        bottomViewResId = a.getResourceId(R.styleable.CTAButton_bottom_view, -1);
        showArrowButton = a.getBoolean(R.styleable.CTAButton_show_arrow_button, false);
        if (isBigCTA)
            setBigCTA();
        else
            setSmallCTA();
        setArrowButtonVisibility(showArrowButton);
        a.recycle();
    }

    private void setBottomView(View view) {
        mBottomView = view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The id is looked up among this view's descendants once its XML children exist. If
        // nothing matches, findViewById returns null.
        if (bottomViewResId != -1)
            setBottomView(findViewById(bottomViewResId));
    }

    /**
     * Hidden arrows are set to GONE rather than INVISIBLE, so they take no layout space.
     */
    public void setArrowButtonVisibility(boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
            rightButton.setVisibility(GONE);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner card rather than the ripple container's own background.
        cardView.setCardBackgroundColor(color);
    }

    /**
     * Applies the full-width title style.
     */
    public void setBigCTA() {
        TextViewCompat.setTextAppearance(title, R.style.CTATitleStyle_FullWidth);
    }

    /**
     * Sets the corner radius of the card.
     *
     * @param radius
     */
    public void setCornerRadius(float radius) {
        cardView.setRadius(radius);
    }

    public void setOnButtonClickListener(CTAButton.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Applies the regular title style.
     */
    public void setSmallCTA() {
        TextViewCompat.setTextAppearance(title, R.style.CTATitleStyle);
        getResources().getDimension(R.dimen.padding_high);
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleIcon(int resId) {
        titleIcon.setImageResource(resId);
        // A resource id of 0 hides the icon, and any other id shows it.
        titleIcon.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setTitleSize(int size) {
        // The int is widened to the float overload, which reads the size as scaled sp units.
        title.setTextSize(size);
    }

    public interface OnClickListener {

        /**
         * Call back called on title button click
         */
        void onTitleButtonClick();

        /**
         * Called when the left arrow is clicked.
         */
        void onLeftButtonClick();

        /**
         * Called when the right arrow is clicked.
         */
        void onRightButtonClick();
    }
}
