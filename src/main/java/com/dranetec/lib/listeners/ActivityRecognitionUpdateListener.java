/*
 * Callback contract that receives each activity update, plus a separate request to push logs.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

public interface ActivityRecognitionUpdateListener {
    void onActivityUpdate(UserActivity activity);
    void pushLogs();
}
