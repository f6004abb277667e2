/*
 * Implementations are called once per change, and each call carries the user id. Action calls also
 * carry the action id and, for assignment and completion, its lookup id.
 */
package com.dranetec.lib.internal.transmitter.utils;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Tells the app about user, action and tracking changes.
 */
public interface BroadcastManager {

    void userCurrentActivityChange(UserActivity userActivity, String userID);

    void userActionAssignedBroadcast(String userID, String actionID, String lookupID);

    void userActionCompletedBroadcast(String userID, String actionID, String lookupID);

    /**
     * Unlike assignment and completion, cancellation carries no lookup id.
     */
    void userActionCancelledBroadcast(String userID, String actionID);

    void userTrackingStartedBroadcast(String userId);

    void userTrackingEndedBroadcast(String userId);

    void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String userID);
}
