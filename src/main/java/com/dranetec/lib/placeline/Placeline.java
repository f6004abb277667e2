/*
 * Shows one day's placeline as a scrolling list beneath a map and draws the selected segment on
 * that map. onAttach attaches the presenter; onCreateView then inflates the list layout, wires the
 * date button and requests the current day. The presenter answers through addOrRefreshPlaceline,
 * which refills three long-lived lists that the adapter and the click handler read. A list click
 * picks a segment by index and either draws its route or drops a marker at its place. The date
 * button steps back a day, steps forward toward today, or opens a picker, and each date change
 * refetches the data and scrolls the list to the top.
 */
package com.dranetec.lib.placeline;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Placeline extends BaseView implements DatePickerDialog.OnDateSetListener, IPlacelineView, PlacelineAdapter.ItemClickListener {

    private static final String TAG = Placeline.class.getSimpleName();
    /**
     * These three lists are filled in place and never replaced, because the same instances are
     * handed to the adapter and indexed by onItemClick.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels = new ArrayList<>();
    List<BasePlacelineModel> mPlacelineModels = new ArrayList<>();
    List<Segment> mSegments = new ArrayList<>();
    IPlacelinePresenter<IPlacelineView> mPresenter = new PlacelinePresenter();
    RecyclerView mPlacelineRecyclerView;
    RelativeLayout mPlacelineRecyclerViewLayout;
    PlacelineAdapter mPlacelineAdapter;
    PlacelineViewListener mPlacelineViewListener;
    /**
     * Never changed in this class; it is passed through unchanged to every fetch.
     */
    boolean isSummaryView = true;
    /**
     * mCalendar holds the day being shown and is reset to now in onCreateView. mTodayCalendar is
     * captured at construction and never updated, so "today" means the day the fragment was
     * created.
     */
    Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    Calendar mTodayCalendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Medium-style English date, used as the button title for days other than today.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    /**
     * Index of the segment last drawn on the map, or -1 when none, so that clicking the same row
     * again does not redraw it.
     */
    private int previousIndex = -1;

    /**
     * Stores a "type" argument of 3 in the bundle; onCreateView passes the same value to setType.
     */
    public static Placeline newInstance() {
        Placeline placelineFragment = new Placeline();
        Bundle args = new Bundle();
        args.putInt("type", 3);
        placelineFragment.setArguments(args);

        return placelineFragment;
    }

    private void initPlacelineRecyclerView() {
        // Before the first load, one empty placeholder is added so the summary list given to the
        // adapter is never empty.
        if (mPlacelineSummaryItemModels.isEmpty()) {
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPlacelineRecyclerView.setLayoutManager(layoutManager);
        mPlacelineAdapter = new PlacelineAdapter(mContext, mPlacelineModels, mPlacelineSummaryItemModels, this);
        mPlacelineRecyclerView.setAdapter(mPlacelineAdapter);
    }

    /**
     * Needs mPlacelineRecyclerViewLayout to be inflated already, which onCreateView does just
     * before calling this.
     */
    private void initView(final View view) {
        mPlacelineRecyclerView = (RecyclerView) mPlacelineRecyclerViewLayout.findViewById(R.id.placeline_recycler_view);
        initPlacelineRecyclerView();
        addBottomView(mPlacelineRecyclerViewLayout);
        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a BACK key-down is handled. It hides the map's back button, scrolls the
                // list to the top and lets the map callback decide whether the press is consumed;
                // with no callback, or for any other key, false lets the press pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (mMapFragmentView != null)
                            mMapFragmentView.hideBackButton();

                        mPlacelineRecyclerView.smoothScrollToPosition(0);

                        if (mMapFragmentCallback != null)
                            return mMapFragmentCallback.onPlacelineViewClosed();
                    }
                return false;
            }
        });
        setupCTAButton();
        AnimationUtils.expand(mPlacelineRecyclerViewLayout);
        if (mMapFragmentCallback != null)
            mMapFragmentCallback.onPlacelineViewShown();
    }

    /**
     * Starts with the arrows shown and the title TODAY; each of the three handlers moves
     * mCalendar, sets the title and refetches.
     */
    private void setupCTAButton() {
        setCTAButtonArrowVisibility(true);
        showCTAButton();
        setCTAButtonTitle("TODAY");
        setCTATitleIconResource(R.drawable.ic_calendar);
        setCTAButtonClickListener(new CTAButton.OnClickListener() {
            @Override
            public void onLeftButtonClick() {
                // Steps back one day. The title reads TODAY when both day-of-month and month equal
                // today's, and shows the formatted date otherwise.
                mCalendar.add(Calendar.DATE, -1);
                setCTAButtonTitle(
                        mCalendar.get(Calendar.DATE) == mTodayCalendar.get(Calendar.DATE) &&
                                mCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) ?
                                "TODAY" : dateFormat.format(mCalendar.getTime()));
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onTitleButtonClick() {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), Placeline.this,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DATE));
                // The picker's maximum is the current time, so future days cannot be chosen; the
                // chosen day comes back through onDateSet.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }

            @Override
            public void onRightButtonClick() {
                // Whole days from the shown day up to today are counted, stopping at 2. For
                // example, today the 15th and shown the 13th gives diff 2: the view steps to the
                // 14th and shows that date. A diff of 1 lands on today and shows TODAY.
                int diff = daysUntilToday();
                mCalendar.add(Calendar.DATE, diff > 0 ? 1 : 0);
                setCTAButtonTitle(
                        diff > 1 ? dateFormat.format(mCalendar.getTime())
                                : "TODAY");
                // At diff 0 the shown day is already today: the date does not move, the title
                // resets to TODAY and no fetch is made.
                if (diff == 0) return;
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.smoothScrollToPosition(0);

            }
        });

    }

    /**
     * Counts days forward from the shown day toward today by stepping a clone one day at a time,
     * comparing year and then day of year, and stopping at 2. For example, shown Dec 31 with today
     * Jan 2 gives Dec 31 to Jan 1 (1) and Jan 1 to Jan 2 (2), then stops. Using a clone leaves
     * mCalendar unchanged.
     */
    private int daysUntilToday() {
        Calendar day = (Calendar) mCalendar.clone();
        int diff = 0;
        while (diff < 2 && (day.get(Calendar.YEAR) < mTodayCalendar.get(Calendar.YEAR)
                || (day.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) < mTodayCalendar.get(Calendar.DAY_OF_YEAR)))) {
            day.add(Calendar.DATE, 1);
            diff++;
        }
        return diff;
    }

    @Override
    public void clearView() {

    }

    @Override
    public void detachView() {
        // Does nothing if already detached; otherwise it scrolls to the top, detaches the
        // presenter and drops the map view reference, which makes isViewAttached false.
        if (!isViewAttached()) return;
        mPlacelineRecyclerView.smoothScrollToPosition(0);
        mPresenter.detach();
        mMapFragmentView = null;
    }

    @Override
    public void fetchPlacelineError(String errMsg) {

    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair keyPair) {
        return null;
    }

    @Override
    public boolean isViewAttached() {
        // Attachment is judged solely by whether the map view reference is set.
        return mMapFragmentView != null;
    }

    @Override
    public void moveCamera(LatLng latLng) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is attached here, before onCreateView issues the first fetch.
        mPresenter.attach(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; initView finds the recycler inside it and passes the layout to
        // addBottomView.
        mPlacelineRecyclerViewLayout = (RelativeLayout) layoutInflater.inflate(R.layout.placeline_fragment_new, null);
        initView(view);
        setType(3);
        // Reset to now each time the view is created, so a recreated view starts on the current
        // day, matching the TODAY title set in initView.
        mCalendar = Calendar.getInstance();
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, like Calendar's MONTH field, and the time of day carried by
        // mCalendar is left unchanged.
        mCalendar.set(year, monthOfYear, dayOfMonth);
        setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
        mPlacelineRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onItemClick(int selectedPos, int previousPos) {
        // The index must fall inside mSegments and the map view must be attached; otherwise the
        // click is ignored.
        if (previousPos < 0 || previousPos >= mSegments.size() || !isViewAttached()) return;
        if (previousIndex == previousPos)
            return;
        // The segment is looked up by previousPos. A trip is drawn as a route and a stop as a
        // marker; any other kind leaves the map as it was but still becomes previousIndex.
        Segment selectedSegment = mSegments.get(previousPos);
        if (selectedSegment.isTrip())
            addPolyline(selectedSegment);
        else if (selectedSegment.isStop())
            addMarker(selectedSegment);
        previousIndex = previousPos;
    }

    private void addMarker(Segment selectedSegment) {
        // A stop with no place or location returns before the map is cleared, so whatever was
        // drawn before stays.
        if (selectedSegment.getPlace() == null || selectedSegment.getPlace().getLocation() == null)
            return;
        // Clearing first leaves only this stop's marker, and the camera is then fitted to it.
        mMapFragmentView.clearMap();
        LatLng latLng = selectedSegment.getPlace().getLocation().getLatLng();

        MarkerModel markerModel = new MarkerModel(latLng, null, null, R.drawable.source_marker, null, MarkerModel.Type.SOURCE, null);
        mMapFragmentView.addOrUpdateMarker(markerModel);
        mMapFragmentView.bindMapBound(true);

    }


    private void addPolyline(Segment selectedSegment) {
        mMapFragmentView.clearMap();
        List<LatLng> latLngList = new ArrayList<>();
        // The time series is decoded into points only when it is non-empty; with no points the
        // method returns with the map already cleared.
        if (!HTTextUtils.isEmpty(selectedSegment.getLocationTimeSeries()))
            latLngList = TimeAwarePolylineUtils.getLatLngList(selectedSegment.getLocationTimeSeries());
        if (latLngList.isEmpty()) return;

        //adding polyline
        mMapFragmentView.addRoutePolyline(latLngList, true);

        //mapping bound on polyline
        mMapFragmentView.bindMapBound(true);

    }


    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {

    }

    @Override
    public void onMarkerInfoWindowClick(KeyPair keyPair) {

    }

    @Override
    public void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> summaryItemModelList, List<BasePlacelineModel> basePlacelineModelList, List<Segment> placelineSegments) {
        // Contents are swapped in place so that the adapter and onItemClick keep reading the same
        // list instances; the adapter selects row 0 and redraws.
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(summaryItemModelList);
        mPlacelineModels.clear();
        mPlacelineModels.addAll(basePlacelineModelList);
        mPlacelineAdapter.setSelectedItem(0);
        mPlacelineAdapter.notifyDataSetChanged();
        mSegments.clear();
        mSegments.addAll(placelineSegments);
        // Resetting previousIndex stops the forced click on row 0 from being dropped as a repeat,
        // so the new day's first segment is drawn; with no segments, the bounds check ignores that
        // click.
        previousIndex = -1;
        onItemClick(0, 0);
    }

    @Override
    public void receivedEmptyPolyline() {


    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void removeBottomItems() {

    }

    @Override
    public void showBottomView() {
    }

    public void setPlacelineViewListener(PlacelineViewListener placelineViewListener) {
        mPlacelineViewListener = placelineViewListener;
    }

    /**
     * Callbacks for the view being shown, closed, expanded and collapsed, registered through
     * setPlacelineViewListener.
     */
    public interface PlacelineViewListener {

        void onPlacelineViewShown();

        void onPlacelineViewClosed();

        void onPlacelineViewExpanded();

        void onPlacelineViewCollapsed();
    }


}
