/*
 * Callback contract that receives a UserActivity whenever an activity change is reported.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

public interface ActivityChangeListener {
    void onActivityChanged(UserActivity activity);
}
