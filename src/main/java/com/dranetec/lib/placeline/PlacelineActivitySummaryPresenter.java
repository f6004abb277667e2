/*
 * Loads one day's data through DraneTec.getPlaceline and turns its activity summary into three
 * display rows for an attached summary view. attach stores the view and detach clears it, and both
 * callbacks check isAttached, so a response that arrives after detach reaches no view. A success
 * with no data model or no summary yields receivedEmptyActivitySummary; otherwise the rows are
 * rebuilt and sent to addSummary with the model's name. The refresh, map adapter and map callback
 * hooks do nothing here.
 */
package com.dranetec.lib.placeline;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.placeline.model.ActivityDetails;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacelineActivitySummaryPresenter implements IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> {

    private static final String TAG = PlacelineActivitySummaryPresenter.class.getSimpleName();
    private IPlacelineActivitySummaryView mView;
    /**
     * Reused on every fetch and handed to the view as the same instance, so the next summary
     * clears and refills the list the view already holds.
     */
    private List<PlacelineSummaryItemModel> placelineSummaryItemModels = new ArrayList<>();

    /**
     * Rebuilds the rows in the order drive, cycle, walk. The distance and step details must be
     * non-null, since their getters are called without checks.
     */
    private void createActivitySummary(PlacelineActivitySummaryModel placelineActivitySummaryModel) {
        placelineSummaryItemModels.clear();
        ActivityDetails distanceByActivity = placelineActivitySummaryModel.getDistanceByActivity();
        ActivityDetails durationByActivity = placelineActivitySummaryModel.getDurationByActivity();
        ActivityDetails stepByActivity = placelineActivitySummaryModel.getStepsByActivity();

        // A step count above 1 takes the plural and anything else takes the singular, so 12 gives
        // "12 steps" and 1 gives "1 step".
        PlacelineSummaryItemModel placelineSummaryWalkItemModel = new PlacelineSummaryItemModel(R.drawable.ic_summary_walk,
                "WALK", stepByActivity.getWalk() + (stepByActivity.getWalk() > 1 ? " steps" : " step"));
        // Drive distance is truncated to an int before formatting (1234.9 becomes 1234), while
        // cycle distance is passed unchanged.
        PlacelineSummaryItemModel placelineSummaryDriveItemModel = new PlacelineSummaryItemModel(R.drawable.ic_summary_drive,
                "DRIVE", Utils.getFormattedDistanceString((int) distanceByActivity.getDrive(), "km"));
        PlacelineSummaryItemModel placelineSummaryCycleItemModel = new PlacelineSummaryItemModel(R.drawable.ic_summary_cycle,
                "CYCLE", Utils.getFormattedDistanceString(distanceByActivity.getCycle(), "km"));

        placelineSummaryItemModels.add(placelineSummaryDriveItemModel);
        placelineSummaryItemModels.add(placelineSummaryCycleItemModel);
        placelineSummaryItemModels.add(placelineSummaryWalkItemModel);
    }


    @Override
    public void attach(IPlacelineActivitySummaryView placelineView) {
        this.mView = placelineView;
    }

    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public void fetchActivitySummary(Date date) {
        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                if (!isAttached()) return;
                // The response object is cast to PlacelineDataModel; a null object is treated as
                // an empty result.
                PlacelineDataModel placelineDataModel = (PlacelineDataModel) successResponse.getResponseObject();

                if (placelineDataModel == null || placelineDataModel.getActivitySummaryModel() == null) {
                    mView.receivedEmptyActivitySummary();
                    return;
                }
                createActivitySummary(placelineDataModel.getActivitySummaryModel());
                // The name comes from the response and the subtitle is a fixed string.
                mView.addSummary(placelineDataModel.getName(), "Here's your day at a glance", placelineSummaryItemModels);
            }


            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // Errors are logged even after detach, but the view hears of them only while it is
                // attached.
                Log.d(TAG, "onError: " + errorResponse.getErrorMessage());
                if (isAttached())
                    mView.fetchActivitySummaryError(errorResponse.getErrorMessage());
            }
        });
    }

    @Override
    public boolean isAttached() {
        return mView != null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {

    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {

    }
}
