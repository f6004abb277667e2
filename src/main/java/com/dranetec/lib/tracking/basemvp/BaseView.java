/*
 * Fragment base for a bottom panel shown over a map: it inflates a layout holding a call-to-action
 * button and a bottom card, and offers show, hide, resize and content methods for subclasses and
 * callers. Its integer type comes from the "type" argument in onCreate. That type is reported to
 * the parent fragment when the view is created and when it is destroyed. The parent must implement
 * MapFragmentView and is captured in onAttach. The panel views exist only after onCreateView has
 * run; setBottomViewHeight checks this through a flag set in onViewCreated.
 */
package com.dranetec.lib.tracking.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.MapProvider.BaseMapTrackingView;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.model.MarkerModel;

public abstract class BaseView extends Fragment implements BaseMapTrackingView {

    private static final String TAG = BaseView.class.getSimpleName();
    protected DraneTecMapAdapter mDraneTecMapAdapter;
    protected Context mContext;
    protected MapFragmentCallback mMapFragmentCallback;
    protected MapFragmentView mMapFragmentView;
    public RelativeLayout mParent;
    public CTAButton mCTAButton;
    public CardView mBottomView;
    /**
     * Identifies this panel to the parent fragment; 0 is also the default when the arguments carry
     * no "type", so both paths agree.
     */
    public int mType = 0;
    /**
     * True between onViewCreated and onDestroyView; setBottomViewHeight uses it as its gate.
     */
    private boolean isViewCreated;


    /**
     * Looks up the three panel views in the freshly inflated layout; the casts assume the layout's
     * ids have these widget types.
     */
    private void initView(View view) {
        mParent = (RelativeLayout) view.findViewById(R.id.parent);
        mCTAButton = (CTAButton) view.findViewById(R.id.top_button);
        mBottomView = (CardView) view.findViewById(R.id.bottom_view);
    }

    public void addBottomView(View view) {
        // A view can have only one parent, and ViewGroup.addView throws when the child still has
        // one, so it is detached first; this lets the same content view move between panels.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        mBottomView.addView(view);
    }

    public void clearView() {
    }

    @Override
    @CallSuper
    public void detachView() {
        mMapFragmentView = null;
    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair keyPair) {
        return null;
    }

    public int getType() {
        return mType;
    }

    public void hideBottomView() {
        AnimationUtils.collapse(mBottomView);
    }

    public void hideCTAButton() {
        AnimationUtils.collapse(mCTAButton);
    }

    /**
     * Needs both the parent link from onAttach and the context from onCreateView, so it is false
     * before the view is inflated and after detachView.
     */
    @Override
    public boolean isViewAttached() {
        return mMapFragmentView != null && mContext != null;
    }

    public boolean isViewCreated() {
        return this.isViewCreated;
    }

    public void moveCamera(LatLng latLng) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a parent fragment implementing MapFragmentView receives the created and destroyed
        // callbacks; otherwise the link stays null and those callbacks are skipped.
        if (getParentFragment() instanceof MapFragmentView) {
            mMapFragmentView = (MapFragmentView) getParentFragment();
        } else {
            Log.e(TAG, "onAttachFragment: parent fragment must implement onviewcreated");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The type is read before super.onCreate, so it is already set for every later lifecycle
        // step and for subclasses.
        Bundle extras = getArguments();
        if (extras != null) {
            int type = extras.getInt("type", 0);
            setType(type);
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The context is kept here rather than in onAttach, which ties isViewAttached to the view
        // having been inflated.
        mContext = getContext();
        View view = inflater.inflate(R.layout.bottom_sliding_up_panel, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before the parent is notified, so setBottomViewHeight refuses to touch the views
        // once they are being torn down.
        isViewCreated = false;
        if (mMapFragmentView != null)
            mMapFragmentView.onViewDestroyed(mType);
    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {

    }

    @Override
    public void onMarkerInfoWindowClick(KeyPair keyPair) {

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set before the parent is told, so a parent that reacts by resizing the panel passes the
        // created check.
        isViewCreated = true;
        if (mMapFragmentView != null)
            mMapFragmentView.onViewCreated(mType);
    }

    @Override
    public void refreshViews() {

    }

    public void removeBottomItems() {
    }

    public void removeBottomView() {
        // Invalidating and requesting layout after removing the children makes the card redraw and
        // re-measure at its emptied size.
        mBottomView.removeAllViews();
        mBottomView.invalidate();
        mBottomView.requestLayout();
    }

    public void setBottomViewHeight(int height) {
        // Changing layout params before onViewCreated would reach a card that may not exist yet,
        // so the call is logged and dropped.
        if (!isViewCreated) {
            Log.e(TAG, "Wait for view to be created: ");
            return;
        }
        // The height is in pixels, as LayoutParams expects; requestLayout is needed for the new
        // value to take effect.
        mBottomView.getLayoutParams().height = height;
        mBottomView.requestLayout();
    }

    public void setCTAButtonArrowVisibility(boolean visible) {
        mCTAButton.setArrowButtonVisibility(visible);
    }

    public void setCTAButtonClickListener(CTAButton.OnClickListener onCTAButtonClickListener) {
        this.mCTAButton.setOnButtonClickListener(onCTAButtonClickListener);
    }

    public void setCTAButtonTitle(String title) {
        mCTAButton.setTitle(title);
    }

    public void setCTATitleIconResource(int res) {
        mCTAButton.setTitleIcon(res);
    }


    @CallSuper
    @Override
    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {
        this.mDraneTecMapAdapter = mapAdapter;
    }

    @CallSuper
    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        this.mMapFragmentCallback = mapCallback;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void showBottomView() {
        AnimationUtils.expand(mBottomView);
    }

    public void showCTAButton() {
        AnimationUtils.expand(mCTAButton);
    }

}
