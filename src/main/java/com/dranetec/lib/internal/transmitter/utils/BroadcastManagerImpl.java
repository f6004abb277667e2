/*
 * Turns SDK events into local broadcasts: activity changes, actions assigned, completed or
 * cancelled, tracking started or stopped, and location updates. Each method builds an Intent with
 * a fixed action string, adds the user ID and any other values as extras, and sends it through
 * LocalBroadcastManager. Only receivers registered in the same process with that exact action see
 * it.
 */
package com.dranetec.lib.internal.transmitter.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

public class BroadcastManagerImpl implements BroadcastManager {

    /**
     * Used only to get the LocalBroadcastManager instance on each send.
     */
    private Context context;

    public BroadcastManagerImpl(Context mContext) {
        this.context = mContext;
    }

    @Override
    public void userCurrentActivityChange(UserActivity userActivity, String
            userID) {
        // The activity and location actions use "com.dranetec." with a dot, while the others use a
        // colon; receivers must register the exact strings shown here.
        Intent currentActivityChangeIntent = new Intent("com.dranetec.UserCurrentActivityIntent");
        currentActivityChangeIntent.putExtra("com.dranetec:UserID", userID);
        // Passed as a Serializable extra, which UserActivity implements.
        currentActivityChangeIntent.putExtra("com.dranetec.UserCurrentActivity", userActivity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(currentActivityChangeIntent);
    }

    @Override
    public void userActionAssignedBroadcast(String userID, String actionID, String lookupID) {
        // The assigned, completed and cancelled intents share the UserID and ActionID extra keys,
        // so one receiver can read all three the same way.
        Intent actionAssignedIntent = new Intent("com.dranetec:onActionAssignedIntent");
        actionAssignedIntent.putExtra("com.dranetec:UserID", userID);
        actionAssignedIntent.putExtra("com.dranetec:ActionID", actionID);
        actionAssignedIntent.putExtra("com.dranetec:LookupID", lookupID);

        LocalBroadcastManager.getInstance(context).sendBroadcast(actionAssignedIntent);
    }

    @Override
    public void userActionCompletedBroadcast(String userID, String actionID, String lookupID) {
        Intent actionCompletedIntent = new Intent("com.dranetec:onActionCompletedIntent");
        actionCompletedIntent.putExtra("com.dranetec:UserID", userID);
        actionCompletedIntent.putExtra("com.dranetec:ActionID", actionID);
        actionCompletedIntent.putExtra("com.dranetec:LookupID", lookupID);

        LocalBroadcastManager.getInstance(context).sendBroadcast(actionCompletedIntent);
    }

    @Override
    public void userActionCancelledBroadcast(String userID, String actionID) {
        // Unlike the assigned and completed broadcasts, this one carries no LookupID extra.
        Intent actionCancelledIntent = new Intent("com.dranetec:onActionCancelledIntent");
        actionCancelledIntent.putExtra("com.dranetec:UserID", userID);
        actionCancelledIntent.putExtra("com.dranetec:ActionID", actionID);

        LocalBroadcastManager.getInstance(context).sendBroadcast(actionCancelledIntent);
    }

    @Override
    public void userTrackingStartedBroadcast(String userId) {
        Intent trackingStartedIntent = new Intent("com.dranetec:onUserTrackingStartedIntent");
        trackingStartedIntent.putExtra("com.dranetec:UserID", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(trackingStartedIntent);
    }

    @Override
    public void userTrackingEndedBroadcast(String userId) {
        // The ended broadcast goes out under the onUserTrackingStoppedIntent action, so receivers
        // must listen for that name.
        Intent trackingStoppedIntent = new Intent("com.dranetec:onUserTrackingStoppedIntent");
        trackingStoppedIntent.putExtra("com.dranetec:UserID", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(trackingStoppedIntent);
    }

    @Override
    public void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String
            userID) {
        Intent currentLocationIntent = new Intent("com.dranetec.UserCurrentLocationIntent");
        currentLocationIntent.putExtra("com.dranetec:UserID", userID);
        currentLocationIntent.putExtra("com.dranetec.UserCurrentLocation", draneTecLocation);
        LocalBroadcastManager.getInstance(context).sendBroadcast(currentLocationIntent);
    }
}
