/*
 * Shows a daily activity summary panel on top of the map screen that the base view provides. The
 * summary layout is built by initView() and added with addBottomView(), while onCreateView()
 * returns the base class's view. The presenter is attached in onAttach(), fetches the summary for
 * the current date, and calls back into addSummary(). addSummary() refills the same list the
 * horizontal summary adapter was built with. detachView() releases the presenter and clears
 * mMapFragmentView, which isViewAttached() checks.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PlacelineActivitySummaryView extends BaseView implements IPlacelineActivitySummaryView {

    RelativeLayout mParent;
    private TextView mUserName;
    private TextView mSummaryTitle;
    private ImageButton mSettingButton;
    private RecyclerView mSummaryRecyclerView;
    Button mOpenPlaceline;
    PlacelineSummaryAdapter mPlacelineSummaryAdapter;
    Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

    /**
     * Attached to this view in onAttach() and detached in detachView(); it delivers results
     * through addSummary().
     */
    IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> mPresenter = new PlacelineActivitySummaryPresenter();
    /**
     * The summary adapter is built with this list object, so updates change it in place rather
     * than assigning a new list.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels = new ArrayList<>();

    private RelativeLayout mHeader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching here, before onCreateView() calls fetchActivitySummary(), means the presenter
        // already has a view to deliver results to.
        mPresenter.attach(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The map view from the base class is what this fragment returns; the summary panel is
        // attached separately through addBottomView() inside initView().
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; initView() reads its child views and then hands it to
        // addBottomView().
        mParent = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.placeline_summary, null);
        // Must run before the fetch below, because addSummary() writes to the text views and
        // adapter that initView() creates.
        initView();

        setType(4);
        mCalendar = Calendar.getInstance();
        // Requests the summary for the moment the view is created.
        mPresenter.fetchActivitySummary(mCalendar.getTime());
        return mapView;
    }

    private void initView() {
        mUserName = (TextView) mParent.findViewById(R.id.user_name);
        mSummaryTitle = (TextView) mParent.findViewById(R.id.summary_title);
        mSettingButton = (ImageButton) mParent.findViewById(R.id.setting);
        mSummaryRecyclerView = (RecyclerView) mParent.findViewById(R.id.summary_recycler_view);
        mOpenPlaceline = (Button) mParent.findViewById(R.id.open_placeline);
        // Opening the full placeline is delegated to the base map view, which shows its back
        // button and switches its use case.
        mOpenPlaceline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapFragmentView.showBackButton();
                mMapFragmentView.setUseCaseType(3);
            }
        });
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        initPlacelineSummaryRecyclerView();
        addBottomView(mParent);
    }

    private void initPlacelineSummaryRecyclerView() {
        // A single empty item keeps the horizontal list from showing nothing until addSummary()
        // delivers real items.
        if (mPlacelineSummaryItemModels.isEmpty()) {
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSummaryRecyclerView.setLayoutManager(layoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.placeline_summary_item_offset);
        mSummaryRecyclerView.addItemDecoration(itemDecoration);
        mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
        mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
    }

    /**
     * Puts the same type value into the arguments that onCreateView() later passes to setType().
     */
    public static PlacelineActivitySummaryView newInstance() {
        PlacelineActivitySummaryView view = new PlacelineActivitySummaryView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void receivedEmptyActivitySummary() {

    }

    @Override
    public void addSummary(String name, String date,List<PlacelineSummaryItemModel> summaryItemModels) {
        // The greeting changes only when a non-empty name arrives; otherwise the previous text
        // stays.
        if(!HTTextUtils.isEmpty(name)) {
            mUserName.setText("Howdy " + name + "!");
        }
        mSummaryTitle.setText(date);
        // Replaces the contents, including the placeholder item, and notifies the adapter so it
        // redraws from the same list.
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(summaryItemModels);
        mPlacelineSummaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void fetchActivitySummaryError(String error) {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {

    }

    @Override
    public void onMarkerInfoWindowClick(KeyPair keyPair) {

    }

    @Override
    public void moveCamera(LatLng latLng) {

    }

    @Override
    public void removeBottomItems() {

    }

    @Override
    public boolean isViewAttached() {
        // Attachment is judged by mMapFragmentView, which detachView() sets to null.
        return mMapFragmentView != null;
    }

    @Override
    public void detachView() {
        // The guard makes a second detachView() call do nothing, so the presenter is detached only
        // once.
        if (!isViewAttached()) {
            return;
        }
        mPresenter.detach();
        mMapFragmentView = null;
    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair keyPair) {
        return null;
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void showBottomView() {

    }
}
