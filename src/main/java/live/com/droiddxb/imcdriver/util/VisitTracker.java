/*
 * Wraps the DraneTec tracking library for visits and pickups. startVisit creates a "visit" action,
 * saves its id in private SharedPreferences and only then resumes tracking, and getVisitActionId
 * reads that id back. createAction, completeAction and pauseTracking hand straight off to
 * DraneTec. Every callback here ignores errors, so a failed call leaves the saved id as it was.
 */
package live.com.droiddxb.imcdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.GeoJSONLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;

public class VisitTracker {
    /**
     * The preference file name and the key that together hold the id of the last visit action.
     */
    private static final String VISIT_ACTION_ID = "visit_action_id";
    private static final String VISITACTION = "VISITACTION";
    private Context context;

    public VisitTracker(Context context){
        this.context=context;
    }
    /**
     * Overwrites any earlier id, so only the latest visit is kept; apply writes to disk in the
     * background.
     */
    private void saveVisitAction(Action action) {
        SharedPreferences preferences = context.getSharedPreferences(VISITACTION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VISIT_ACTION_ID, action.getId());
        editor.apply();
    }
    public void pauseTracking(){
        DraneTec.pauseTracking();
    }
    public void completeAction(String uniqueId){
        // Identifies the action by the caller's unique id, not by the id saved by startVisit.
        DraneTec.completeActionWithUniqueId(uniqueId);
    }
    /**
     * Creates a "pickup" action for the current DraneTec user at the given place. Its id is not
     * saved, and errors are ignored.
     */
    public void createAction(String uniqueId,Double lat,Double lng,String address){
        // The address text becomes the place's name, and lat and lng set its location.
        Place expectedPlace = new Place().setLocation(new GeoJSONLocation(lat, lng)).
                setName(address);

        ActionParams actionParams = new ActionParamsBuilder()
                .setExpectedPlace(expectedPlace)
                .setUniqueId(uniqueId)
                .setType("pickup")
                .setUserId(DraneTec.getUserId())
                .build();

        DraneTec.createAction(actionParams,new DraneTecCallback(){
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                Action action = (Action) successResponse.getResponseObject();
                // The tracking URL is only logged; nothing else uses the response.
                Log.d("TAG", "onSuccess: " + action.getTrackingURL());
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }
        });
    }
    public String getVisitActionId() {
        SharedPreferences preferences = context.getSharedPreferences(VISITACTION, Context.MODE_PRIVATE);
        // Returns null until startVisit has succeeded at least once.
        return preferences.getString(VISIT_ACTION_ID, null);
    }
    /**
     * Start Dranetec Action
     */
    public void startVisit() {
        // Only the type is set here, with no place, unique id or user id, unlike createAction.
        ActionParamsBuilder actionParamsBuilder = new ActionParamsBuilder()
                .setType("visit");

        DraneTec.createAction(actionParamsBuilder.build(),new DraneTecCallback(){
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                Action action = (Action) successResponse.getResponseObject();
                // The id is saved before resuming, so it is stored even if resuming fails; if
                // creating the action fails, neither step happens.
                saveVisitAction(action);
                resumeTracking();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }
        });
    }

    /**
     * Resume Dranetec tracking
     */
    public void resumeTracking() {
        // Both outcomes are ignored, so callers get no signal of success or failure.
        DraneTec.resumeTracking(new DraneTecCallback(){
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }

        });
    }
}
