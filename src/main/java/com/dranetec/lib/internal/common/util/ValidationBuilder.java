/*
 * Runs SDK readiness checks chosen through chained validate calls, and then apply evaluates them
 * in a fixed order (publishable key, Play Services, location, user id), stopping at the first
 * failure. On failure it sends the ErrorResponse to each non-null callback, logs it and returns
 * it. When every requested check passes, it returns null.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.util.Log;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;

public class ValidationBuilder {
    private Context context;
    /**
     * Each check flag stays null until its validate method runs, and apply skips any check left
     * null.
     */
    private Boolean publishableKey = null;
    private Boolean userId = null;
    private Boolean playService = null;
    private Boolean locationService = null;
    private DraneTecCallback callback;
    private DraneTecEventCallback eventCallback;

    public ValidationBuilder(Context context, DraneTecCallback callback,
                             DraneTecEventCallback eventCallback) {
        this.context = context;
        this.callback = callback;
        this.eventCallback = eventCallback;
    }

    public ErrorResponse apply() {
        boolean result = true;
        ErrorResponse errorResponse = null;

        if (publishableKey != null) {
            result &= publishableKey;
            if (!publishableKey) {
                errorResponse =
                    new ErrorResponse(DraneTecError.Type.PUBLISHABLE_KEY_NOT_CONFIGURED);
            }
        }

        if (result && playService != null) {
            result &= playService;
            if (!playService) {
                errorResponse =
                    new ErrorResponse(DraneTecError.Type.PLAY_SERVICES_UNAVAILABLE);
                // getPlayServicesError is called once for each of the two logs.
                HyperLog.e("ContentValues",
                    "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
                Log.e("ContentValues",
                    "Play Services error: " + DraneTecUtils.getPlayServicesError(context));
            }
        }

        // Only the request is recorded for location; permission and the location setting are read
        // here at apply time, while the other three checks hold values captured when their
        // validate method ran.
        if (result && locationService != null && locationService) {

            // Permission is tested before the setting, so a device lacking both reports
            // PERMISSIONS_NOT_REQUESTED.
            if (!DraneTecUtils.isLocationPermissionAvailable(context)) {

                result = false;
                errorResponse =
                    new ErrorResponse(DraneTecError.Type.PERMISSIONS_NOT_REQUESTED);

            } else if (!DraneTecUtils.isLocationEnabled(context)) {
                result = false;
                errorResponse =
                    new ErrorResponse(DraneTecError.Type.LOCATION_SETTINGS_DISABLED);
            }
        }

        // The user id check runs last, so with an empty user id and no Play Services only
        // PLAY_SERVICES_UNAVAILABLE is reported.
        if (result && userId != null) {
            result &= userId;
            if (!userId) {
                errorResponse =
                    new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED);
            }
        }


        if (!result && errorResponse != null) {
            if (callback != null) {
                callback.onError(errorResponse);
            }
            if (eventCallback != null) {
                eventCallback.onError(errorResponse);
            }
            HyperLog.e("ContentValues", errorResponse.getErrorMessage());
        }

        return errorResponse;
    }

    /**
     * The call order here does not change the outcome, since apply fixes the order; all four
     * checks are always requested.
     */
    public ErrorResponse validateAll() {
        validatePublishableKey();
        validatePlayService();
        validateLocationService();
        validateUserId();

        return apply();
    }

    public ValidationBuilder validateLocationService() {
        locationService = true;
        return this;
    }

    public ValidationBuilder validatePlayService() {
        playService = DraneTecUtils.isPlayServicesAvailable(context);
        return this;
    }

    public ValidationBuilder validatePublishableKey() {
        publishableKey = DraneTecUtils.isPublishableKeyConfigured(context);
        return this;
    }

    public ValidationBuilder validateUserId() {
        // Counts as configured only when HTTextUtils.isEmpty returns false for the current
        // DraneTec user id.
        userId = !HTTextUtils.isEmpty(DraneTec.getUserId());
        return this;
    }
}
