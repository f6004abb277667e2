/*
 * Builds a vertical card that stacks a profile header at the top, then a collapsible scroll area
 * of further profile rows, then item rows. refreshProfileData maps the first model to the header
 * and each later model to a row inside the scroll area. refreshBottomData maps item models to rows
 * appended to the card itself. Both reuse earlier views by index and detach surplus ones without
 * discarding them. Clicking the header collapses the scroll area or re-expands it to its
 * remembered height. The adapter set through setDraneTecMapAdapter decides whether a header is
 * created up front and whether each profile row shows a call button.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import java.util.ArrayList;
import java.util.List;

public class BottomCardView extends LinearLayout {

    private static final String TAG = BottomCardView.class.getSimpleName();
    /**
     * Whether the scroll area is open. It starts true, so the first header click collapses it.
     * Only the header click flips it.
     */
    boolean isExpanded = true;
    /**
     * Screen height in pixels, read once in init. The scroll area's capped height is a third of
     * this value.
     */
    int height;
    /**
     * Height the header click re-expands the scroll area to. It stays WRAP_CONTENT until a sixth
     * row is added, then becomes height / 3. For example, on a 1920-pixel screen it becomes 640.
     */
    int mScrollViewHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
    private Context mContext;
    private UserProfileViewHeader headerView;
    /**
     * Rows for profile models from index 1 on, so entry k shows model k + 1. Entries stay here
     * after being detached, so a later refresh can reuse them.
     */
    private List<UserProfileView> userProfileViews;
    /**
     * Item rows, index-aligned with the item models. They stay here after being detached, so a
     * later refresh can reuse them.
     */
    private List<BottomCardItemView> bottomCardItemViews;
    private ScrollView mScrollView;
    private LinearLayout expandedView;
    private DraneTecMapAdapter mDraneTecMapAdapter;
    private MapFragmentCallback mMapFragmentCallback;

    public BottomCardView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_card_divider, null));
        // Dividers are drawn only between children, not above the first or below the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        mContext = context;
        userProfileViews = new ArrayList<>();
        bottomCardItemViews = new ArrayList<>();
        // The scroll area wraps expandedView, which holds the profile rows, and stays hidden until
        // its first row is added.
        mScrollView = new

                ScrollView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mScrollView.setLayoutParams(params);
        expandedView = new

                LinearLayout(mContext);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        expandedView.setLayoutParams(userParams);
        expandedView.setOrientation(VERTICAL);
        mScrollView.addView(expandedView);
        mScrollView.setVisibility(View

                .GONE);
        addView(mScrollView);
        // If the display metrics cannot be read, the height falls back to 300 dp converted to
        // pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
        } catch (Exception e) {
            height = (int) Utils.convertDpToPixel(300f, mContext);
        }
    }

    /**
     * Inserts a profile row at the given index of the scroll area. The area is shown when this is
     * its first row. When it already holds more than four rows, so from the sixth on, its height
     * is capped at a third of the screen and remembered for re-expansion. Nothing in this class
     * lowers or clears that cap when rows are removed. The view is first removed from any earlier
     * parent, because addView rejects a view that already has one. The position must lie between 0
     * and the current child count.
     */
    private void addItemToExpandedView(final UserProfileView view, final int position) {
        if (expandedView.getChildCount() == 0) {
            mScrollView.setVisibility(VISIBLE);
        } else if (expandedView.getChildCount() > 4) {
            mScrollView.getLayoutParams().height = height / 3;
            mScrollViewHeight = height / 3;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        expandedView.addView(view, position);


    }

    /**
     * Appends at the end. Same visibility and cap rules as the private overload.
     */
    public void addItemToExpandedView(View view) {
        if (expandedView.getChildCount() == 0) {
            mScrollView.setVisibility(VISIBLE);
        } else if (expandedView.getChildCount() > 4) {
            mScrollView.getLayoutParams().height = height / 3;
            mScrollViewHeight = height / 3;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        expandedView.addView(view);
    }

    /**
     * Removes any existing header and adds a new, empty one at index 0 of the card. Callers fill
     * it later through setData.
     */
    private void createHeaderView(final UserProfileModel model) {
        if (headerView != null && headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        headerView = null;
        headerView = new UserProfileViewHeader(mContext);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no profile rows past the header there is nothing to collapse, so the click
                // is ignored.
                if (userProfileViews.size() < 1) {
                    return;
                }
                if (isExpanded) {
                    AnimationUtils.collapse(mScrollView);
                } else {
                    AnimationUtils.expandWithCustomHeight(mScrollView, mScrollViewHeight);
                }
                isExpanded = !isExpanded;
            }
        });
        addHeaderItemView(headerView);
    }

    /**
     * Appends at the end of the card, below the scroll area and any earlier rows.
     */
    public void addBottomItemView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    /**
     * Inserts at index 0, so the header sits above the scroll area and item rows.
     */
    public void addHeaderItemView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0);
    }

    private UserProfileView getUserProfileView(final UserProfileModel userProfileModel) {
        UserProfileView userProfileView = new UserProfileView(mContext);
        bindUserProfileView(userProfileView, userProfileModel);
        return userProfileView;
    }

    /**
     * Sets the row's data and its call button for this model, on new and reused rows alike.
     */
    private void bindUserProfileView(UserProfileView userProfileView, final UserProfileModel userProfileModel) {
        userProfileView.setData(userProfileModel);
        // Needs a non-null adapter from setDraneTecMapAdapter before any profile row past the
        // header is built.
        if (mDraneTecMapAdapter.showCallButtonForActionID(mContext, userProfileModel.getActionId())) {
            // The listener captures this model, so rebinding a reused row replaces it with one for
            // the new model. The click is ignored while no callback is set.
            userProfileView.setUserActionOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMapFragmentCallback != null) {
                        mMapFragmentCallback.onCallButtonClicked(mContext, userProfileModel.getExtraDetail());
                    }
                }
            });
            userProfileView.showUserActionButton();
        } else {
            userProfileView.hideUserActionButton();
        }
    }

    /**
     * Reconciles item rows with the models by index. Each existing view i below s2 is rebound and
     * reattached if it was detached. Each extra model gets a new view, appended to the card and
     * recorded. Views from index s1 on are detached but kept. A null list counts as empty and
     * detaches every row. Example: with 3 views and 1 model, view 0 is rebound and views 1 and 2
     * are detached.
     */
    public void refreshBottomData(List<BottomCardItemModel> bottomCardItemModels) {
        int s1 = bottomCardItemModels == null ? 0 : bottomCardItemModels.size();
        int s2 = bottomCardItemViews == null ? 0 : bottomCardItemViews.size();
        for (int i = 0; i < s1; i++) {
            BottomCardItemModel bottomCardItemModel = bottomCardItemModels.get(i);
            if (i < s2) {
                BottomCardItemView reusedView = bottomCardItemViews.get(i);
                reusedView.setActionButtonOnClickListener(bottomCardItemModel.getOnClickListener());
                reusedView.refreshData(bottomCardItemModel);
                // A view detached by an earlier, shorter refresh is added back at the end of the
                // card.
                if (reusedView.getParent() == null) {
                    addBottomItemView(reusedView);
                }
            } else {
                BottomCardItemView bottomCardItemView = new BottomCardItemView(mContext);
                // The click listener is set on every view, whether new or reused.
                bottomCardItemView.setActionButtonOnClickListener(bottomCardItemModel.getOnClickListener());
                bottomCardItemView.refreshData(bottomCardItemModel);
                if (bottomCardItemView.getParent() != null) {
                    ((ViewGroup) bottomCardItemView.getParent()).removeView(bottomCardItemView);
                }
                addBottomItemView(bottomCardItemView);
                bottomCardItemViews.add(bottomCardItemView);
            }
        }
        if (s1 < s2) {
            for (int i = s1; i < s2; i++) {
                BottomCardItemView view = bottomCardItemViews.get(i);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }
    }

    /**
     * A non-null adapter that reports showUserInfo creates a fresh, empty header at once,
     * replacing any current one. A null adapter leaves the header as it is.
     */
    public void setDraneTecMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        this.mDraneTecMapAdapter = draneTecMapAdapter;
        if (mDraneTecMapAdapter != null && mDraneTecMapAdapter.showUserInfo()) {
            createHeaderView(null);
        }
    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        this.mMapFragmentCallback = mapFragmentCallback;
    }

    /**
     * Index 0 of the models maps to the header, and index i from 1 on maps to userProfileViews[i -
     * 1] at position i - 1 of the scroll area. s2 counts the existing slots, header included. A
     * null list counts as empty. Example: with a header, 2 rows (s2 = 3) and 2 models, the header
     * and row 0 are rebound and row 1 is detached.
     */
    public void refreshProfileData(List<UserProfileModel> userProfileModels) {
        int s3 = userProfileModels == null ? 0 : userProfileModels.size();
        int s2 = userProfileViews.size() + (headerView == null ? 0 : 1);
        for (int i = 0; i < s3; i++) {
            final UserProfileModel userProfileModel = userProfileModels.get(i);
            if (i < s2) {
                if (i == 0) {
                    if (headerView.getParent() == null) {
                        addHeaderItemView(headerView);
                    }
                    headerView.setData(userProfileModel);
                    // The header's action listener is replaced on each refresh. It sends this
                    // model's extra detail to the callback, when one is set.
                    headerView.setUserActionOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMapFragmentCallback != null && userProfileModel != null) {
                                mMapFragmentCallback.onHeaderActionButtonClicked(userProfileModel.getExtraDetail());
                            }
                        }
                    });
                } else {
                    UserProfileView reusedView = userProfileViews.get(i - 1);
                    bindUserProfileView(reusedView, userProfileModel);
                    if (reusedView.getParent() == null) {
                        addItemToExpandedView(reusedView, i - 1);
                    }
                }
            } else {
                // Index 0 reaches this branch only when s2 is 0, that is, when no header is
                // counted yet. A header is then created and filled.
                if (i == 0) {
                    if (headerView != null && headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    createHeaderView(userProfileModel);
                    headerView.setData(userProfileModel);
                } else {
                    UserProfileView userProfileView = getUserProfileView(userProfileModel);
                    // Appended rows go in at i - 1, which matches their list index while the
                    // earlier rows are attached.
                    addItemToExpandedView(userProfileView, i - 1);
                    userProfileViews.add(userProfileView);
                }
            }
        }
        // Surplus slots are detached but kept, so a longer list later reuses them. When the list
        // is empty, index 0 here removes the header too.
        if (s3 < s2) {
            for (int i = s3; i < s2; i++) {
                if (i == 0) {
                    if (headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                } else {
                    UserProfileView view = userProfileViews.get(i - 1);
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            }
        }
    }

}
