package com.dranetec.lib.placeline;

import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UnknownActivityReason;
import com.dranetec.lib.placeline.model.ActivityDetails;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Turns the placeline response into summary items and timeline models for the attached view. The
 * three lists are reused: each fetch clears and refills them and hands the same list objects to
 * the view again.
 */
public class PlacelinePresenter implements IPlacelinePresenter<IPlacelineView> {
    private static final String TAG = "PlacelinePresenter";

    private IPlacelineView mPlacelineView;
    /**
     * Cleaned segments, newest first once sanitizePlacelineData has run. They also act as the
     * cache checked in fetchPlaceline.
     */
    private List<Segment> mSanitizeSegments = new ArrayList<>();
    private List<BasePlacelineModel> basePlacelineModels = new ArrayList<>();
    private List<PlacelineSummaryItemModel> placelineSummaryItemModels = new ArrayList<>();

    /**
     * Latest response. Sanitizing reads its last heartbeat time, so it must be assigned before
     * createPlaceline runs.
     */
    private PlacelineDataModel mPlacelineDataModel;

    /**
     * Creates a ActivitySummary data model
     *
     * @param title                     title of activity summary
     * @param placelineActivitySummaryModel data of activity summary
     */
    private void createActivitySummary(String title, PlacelineActivitySummaryModel placelineActivitySummaryModel) {
        // Returns before the clear, so a null summary keeps the previous summary items.
        if (placelineActivitySummaryModel == null) return;
        placelineSummaryItemModels.clear();
        ActivityDetails distanceByActivity = placelineActivitySummaryModel.getDistanceByActivity();
        placelineActivitySummaryModel.getDurationByActivity();
        ActivityDetails stepsByActivity = placelineActivitySummaryModel.getStepsByActivity();

        // Only counts above one take the plural, so 0 and 1 both read "step".
        PlacelineSummaryItemModel walkSummary = new PlacelineSummaryItemModel(R.drawable.ic_summary_walk,
                "WALK",
                stepsByActivity.getWalk() + ((stepsByActivity.getWalk() > 1) ? " steps" : " step"));
        PlacelineSummaryItemModel driveSummary = new PlacelineSummaryItemModel(R.drawable.ic_summary_drive,
                "DRIVE",
                Utils.getFormattedDistanceString((int) distanceByActivity.getDrive(), "km"));
        PlacelineSummaryItemModel cycleSummary = new PlacelineSummaryItemModel(R.drawable.ic_summary_cycle,
                "CYCLE",
                Utils.getFormattedDistanceString(distanceByActivity.getCycle(), "km"));

        // The display order is drive, cycle, walk, whatever the creation order above.
        placelineSummaryItemModels.add(driveSummary);
        placelineSummaryItemModels.add(cycleSummary);
        placelineSummaryItemModels.add(walkSummary);
    }

    /**
     * creates the list of placeline models
     */
    private void createPlaceline(List<Segment> segments, List<Action> actions) {
        /**
         * sanitize the segments
         */
        sanitizePlacelineData(segments);
        basePlacelineModels.clear();
        BasePlacelineModel prevBasePlacelineModel = null;

        // Walks newest first, since mSanitizeSegments was reversed. A Circle and the Line after it
        // share the same index i.
        for (int i = 0; i < mSanitizeSegments.size(); i++) {
            Segment segment = mSanitizeSegments.get(i);
            BasePlacelineModel currentModel = null;

            if (segment.isStop()) {
                String ellipseData = "";

                if (segment.getPlace() != null && segment.getPlace().getLocation() != null) {
                    ellipseData = segment.getPlace().getDisplayText();
                }
                // The place text is used only when the place has a location. Otherwise it stays
                // empty.
                currentModel = new PlacelineItemModel.Ellipse(i,
                        segment.formatTime(segment.getStartedAt()),
                        segment.formatTime(segment.getEndedAt()),
                        ellipseData);

            } else if (segment.isTrip()) {
                String distanceAndDuration = segment.getDistanceAndDuration();
                if (segment.getStepCount() > 0) {
                    // The step count is appended only when positive; 12 steps gives "<distance and
                    // duration> | 12 steps".
                    distanceAndDuration += " | " + segment.getStepCount() + ((segment.getStepCount() > 1) ? " steps" : " step");
                }
                // a circle marker is added when there is no previous model or it is of type 2 or 4
                if (prevBasePlacelineModel == null
                        || prevBasePlacelineModel.getType() == 2
                        || prevBasePlacelineModel.getType() == 4) {
                    String place = "";

                    if (segment.getPlace() != null && !HTTextUtils.isEmpty(segment.getPlace().getDisplayText()))
                        place = segment.getPlace().getDisplayText();

                    basePlacelineModels.add(new PlacelineItemModel.Circle(i, place, segment.formatTime(segment.getEndedAt())));
                }
                currentModel = new PlacelineItemModel.Line(i,
                        segment.getActivityType(),
                        distanceAndDuration,
                        segment.getActivityType().toString());

            } else if (segment.isUnknown()) {
                if (prevBasePlacelineModel == null
                        || prevBasePlacelineModel.getType() == 2
                        || prevBasePlacelineModel.getType() == 4) {
                    String place = "";

                    if (segment.getPlace() != null && !HTTextUtils.isEmpty(segment.getPlace().getDisplayText()))
                        place = segment.getPlace().getDisplayText();

                    basePlacelineModels.add(new PlacelineItemModel.Circle(i, place, segment.formatTime(segment.getEndedAt())));
                }

                currentModel = new PlacelineItemModel.Error(i, segment.getUnknownActivityReason(), segment.getDistanceAndDuration());
            }

            // Only a segment's own model becomes the previous one. Circles added above never do,
            // and a segment of none of the three kinds leaves it unchanged.
            if (currentModel != null) {
                basePlacelineModels.add(currentModel);
                prevBasePlacelineModel = currentModel;
            }
        }
    }

    /**
     * This method is used to clean segments with start time or end time missing.
     * the last activity may have end time as null, so adding leniency for that case
     *
     * @return clean segments
     */
    private List<Segment> cleanSegmentsNotEnded(List<Segment> segments) {
        List<Segment> validSegments = new ArrayList<>();

        boolean isFirst, isLast;
        int segmentSize = segments.size();

        for (int i = 0; i < segmentSize; i++) {
            Segment segment = segments.get(i);
            isFirst = (i == 0);
            isLast = (i == segmentSize - 1);

            // The first segment needs both times, unless it is also the last and has a start and a
            // heartbeat. The last segment needs a start and a heartbeat. Every other segment needs
            // both times. Needs mPlacelineDataModel to be set.
            if (isFirst) {
                if ((segment.getStartedAt() == null || segment.getEndedAt() == null) &&
                        !(segment.getStartedAt() != null && isLast && mPlacelineDataModel.getLastHeartbeatAt() != null)) {
                    continue;
                }

            } else if (isLast) {
                // The last segment's end may still be null here; getDisplaySegment fills it in
                // later.
                if (segment.getStartedAt() == null || mPlacelineDataModel.getLastHeartbeatAt() == null) {
                    continue;
                }
            } else {
                if (segment.getStartedAt() == null || segment.getEndedAt() == null) {
                    continue;
                }
            }

            validSegments.add(segment);
        }

        return validSegments;
    }

    /**
     * inserts a no info segment wherever there is a gap of a minute or more between two segments
     */
    private List<Segment> addMissingSegment(List<Segment> segments) {
        // Changes the given list in place and returns it. Expects chronological order with an end
        // time on every segment but the last.
        int segmentsSize = segments.size();

        Segment prevSegment = null;
        for (int i = 1; i < segmentsSize; i++) {
            if (i > 0) {
                prevSegment = segments.get(i - 1);
            }

            Segment currentSegment = segments.get(i);

            long timeDiff = currentSegment.getStartedAt().getTime() - prevSegment.getEndedAt().getTime();
            // toMinutes truncates, so only gaps of 60 s or more insert a segment. A 59 s gap gives
            // 0 and is skipped; a 90 s gap gives 1 and inserts a 90-second segment. Overlaps give
            // a negative value and insert nothing.
            long mins = TimeUnit.MILLISECONDS.toMinutes(timeDiff);

            if (mins > 0) {
                Segment tempSegment = createNoInfoSegment(prevSegment, currentSegment, TimeUnit.MILLISECONDS.toSeconds(timeDiff));
                // The size grows by one and i skips the inserted entry, so the next pass compares
                // the current segment with its successor.
                segments.add(i, tempSegment);
                segmentsSize++;
                i++;
            }
        }
        return segments;
    }

    /**
     * creates a no data segment
     *
     * @param prevSegment    segment from whose end time, we are calculating the start time of new segment
     * @param currentSegment segment from whose start time, we are calculating end time of new segment
     * @param duration       duration of the new segment in seconds
     */
    private Segment createNoInfoSegment(Segment prevSegment, Segment currentSegment, long duration) {
        // The duration is in seconds, for example 90 for a 90 s gap. The times are taken from the
        // neighbouring segments.
        Segment noInfoSegment = new Segment();
        noInfoSegment.setStartedAt(prevSegment.getEndedAt());
        noInfoSegment.setEndedAt(currentSegment.getStartedAt());
        noInfoSegment.setUnknownActivityReason(UnknownActivityReason.NO_REASON);
        noInfoSegment.setDuration((double) duration);

        return noInfoSegment;
    }

    /**
     * Fills a missing end on the last segment only, changing the object in place. It uses the last
     * heartbeat when that is after the start, otherwise the current time.
     */
    private Segment getDisplaySegment(Segment segment, int position, List<Segment> segments) {
        /**
         * check if segments is the last segment
         */
        boolean isLast = position == (segments.size() - 1);
        if (isLast && segment.getEndedAt() == null) {
            if (mPlacelineDataModel.getLastHeartbeatAt() != null
                    && mPlacelineDataModel.getLastHeartbeatAt().after(segment.getStartedAt())) {
                segment.setEndedAt(mPlacelineDataModel.getLastHeartbeatAt());
            } else {
                segment.setEndedAt(new Date());
            }
        }
        return segment;
    }

    private boolean isValidSegment(Segment segment, int position, List<Segment> segments) {

        boolean isValid = false;

        boolean isFirst = position == 0;
        boolean isLast = position == (segments.size() - 1);

        Segment prevSegment = null;

        // prevSegment is the preceding entry of the cleaned list, whether or not that entry itself
        // passed this check.
        if (position > 0) {
            prevSegment = segments.get(position - 1);
        }

        if (isFirst) {
            /**
             * checking if first segment has start time and end time. also check the latest segment as last one may have end time as null
             */
            isValid = ((segment.getStartedAt() != null && segment.getEndedAt() != null)
                    || (segment.getStartedAt() != null
                    && isLast
                    && mPlacelineDataModel.getLastHeartbeatAt() != null));
        } else if (isLast) {
            if (segment.getStartedAt() != null && mPlacelineDataModel.getLastHeartbeatAt() != null) {
                isValid = isAfterPrevSegment(prevSegment.getEndedAt(),
                        segment.getStartedAt());
            } else {
                isValid = (segment.getStartedAt() != null
                        && isAfterPrevSegment(prevSegment.getEndedAt(),
                        segment.getStartedAt()));
            }
        } else {
            /**
             * checking if segment has valid start and end times i.e. not null
             */
            if (segment.getStartedAt() != null && segment.getEndedAt() != null) {
                isValid = isAfterPrevSegment(prevSegment.getEndedAt(),
                        segment.getStartedAt());
            }
        }
        return isValid;
    }

    /**
     * @return true if the current segment starts no more than a second before the previous one ended
     */
    private boolean isAfterPrevSegment(Date prevSegmentEndDate, Date currentSegmentStartDate) {
        // Up to one second of overlap is tolerated. A previous end at 5,800 ms and a current start
        // at 5,000 ms differ by 800 ms and pass; a 1,500 ms overlap fails. Any gap passes.
        return ((prevSegmentEndDate.getTime() - currentSegmentStartDate.getTime()) <= 1000);
    }

    private void sanitizePlacelineData(List<Segment> segments) {

        // Order matters. First validate and fill end times on the chronological list, then insert
        // gaps (which needs every end set), and reverse last so the view gets newest first.
        List<Segment> validSegments = sanitizeSegments(segments);

        mSanitizeSegments.clear();

        /**
         * add missing segments if any
         */
        validSegments = addMissingSegment(validSegments);

        mSanitizeSegments.addAll(validSegments);


        Collections.reverse(mSanitizeSegments);
    }

    /**
     * @return sanitize segments
     */
    private List<Segment> sanitizeSegments(List<Segment> segments) {
        List<Segment> validSegments = new ArrayList<>();
        // Validation runs over the cleaned list. getDisplaySegment runs only after a segment
        // passes, so a rejected last segment is never given an end time.
        segments = cleanSegmentsNotEnded(segments);

        int totalSegments = segments.size();

        for (int i = 0; i < totalSegments; i++) {
            Segment segment = segments.get(i);

            if (!isValidSegment(segment, i, segments)) continue;

            segment = getDisplaySegment(segment, i, segments);

            validSegments.add(segment);
        }
        return validSegments;
    }

    //*************** IPlacelinePresenter methods *************//

    /**
     * method to attach the view instance to presenter
     *
     * @param placelineView view to be attached
     */
    @Override
    public void attach(IPlacelineView placelineView) {
        mPlacelineView = placelineView;
    }

    /**
     * removes the reference to view attached previously to present
     */
    @Override
    public void detach() {
        mPlacelineView = null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {

    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {

    }

    /**
     * Fetch Placeline for specific date, showing cached data first unless a refresh is forced
     *
     * @param date date of requested placeline
     */
    @Override
    public void fetchPlaceline(Date date, final boolean forceRefresh) {
        // Nothing is shown or fetched without an attached view.
        if (!isAttached()) return;

        /**
         * if the fetch data is not forced, and cache values are present, load from cache first,
         * and then load from backend
         */
        if (!forceRefresh && !basePlacelineModels.isEmpty() && !mSanitizeSegments.isEmpty()) {
            mPlacelineView.addOrRefreshPlaceline(placelineSummaryItemModels, basePlacelineModels, mSanitizeSegments);
        }

        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // if mPlacelineView is cleared then we should not perform UI operations
                if (!isAttached()) {
                    return;
                }

                mPlacelineDataModel = (PlacelineDataModel) successResponse.getResponseObject();
                // A null response leaves the cached lists as they were.
                if (mPlacelineDataModel == null) {
                    mPlacelineView.receivedEmptyPolyline();
                    return;
                }

                // mPlacelineDataModel must be assigned before these calls because sanitizing reads
                // its heartbeat time.
                createActivitySummary(mPlacelineDataModel.getName(), mPlacelineDataModel.getActivitySummaryModel());
                createPlaceline(mPlacelineDataModel.getSegmentList(), mPlacelineDataModel.getActions());
                // The same list instances are passed on every refresh.
                mPlacelineView.addOrRefreshPlaceline(placelineSummaryItemModels, basePlacelineModels, mSanitizeSegments);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (isAttached()) {
                    mPlacelineView.fetchPlacelineError(errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * check if view instance is attached
     *
     * @return true if attached else false
     */
    @Override
    public boolean isAttached() {
        return mPlacelineView != null;
    }
}
