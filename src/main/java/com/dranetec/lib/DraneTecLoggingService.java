/*
 * Schedules a periodic SmartScheduler job that uploads HyperLog's cached device logs, spaced by
 * the interval that setLogPushTime picks. The time of the last push is kept in shared preferences,
 * and nextLogPushDelay uses it so the first run keeps to the interval since that push. When the
 * job fires, pushCachedDeviceLogToServer removes the job, reschedules it with no upload, or
 * uploads and then reschedules according to the result.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dranetec.hyperlog.HLCallback;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.hyperlog.error.HLErrorResponse;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class DraneTecLoggingService implements SmartScheduler.JobScheduledCallback {

    private static final String TAG = "DraneTecLoggingService";

    private static final int JOB_TYPE_POST_DEVICE_LOG = 23;
    private static final String POST_DEVICE_LOG = "com.dranetec:PostDeviceLog";

    private Context context;
    private UserPreferences userPreferences;
    private SmartScheduler scheduler;

    /**
     * This is static, so it is shared by all instances. It starts at TEN_MINUTES, only
     * setLogPushTime changes it, and it is in milliseconds, as the seconds log in
     * initPostDeviceLogJob shows.
     */
    private static long LOG_PUSH_TIME = Constants.TEN_MINUTES;

    DraneTecLoggingService(Context context, UserPreferences userPreferences, SmartScheduler scheduler) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.scheduler = scheduler;
    }

    /**
     * Example with an interval of 600000 ms: a last push 240000 ms ago gives 360000 ms. A last
     * push 720000 ms ago gives TWO_MINUTE if logs are pending and 600000 ms if not. With no stored
     * push time the delay is TWO_MINUTE.
     */
    private long nextLogPushDelay() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE);
        long nextTime = Constants.TWO_MINUTE;
        if (!HTTextUtils.isEmpty(
                sharedPreferences.getString("com.dranetec:LastLogPushTime", null))) {
            Date logPushTime = DateTimeUtility.getFormattedDate(sharedPreferences.getString("com.dranetec:LastLogPushTime", null));
            long timeDiff = new Date().getTime() - logPushTime.getTime();
            if (timeDiff >= LOG_PUSH_TIME && HyperLog.hasPendingDeviceLogs()) {
                nextTime = Constants.TWO_MINUTE;
            } else if (timeDiff < LOG_PUSH_TIME) {
                nextTime = LOG_PUSH_TIME - timeDiff;
            } else {
                nextTime = LOG_PUSH_TIME;
            }
        }
        return nextTime;
    }

    /**
     * With no publishable key it returns without calling the callback, so neither reschedule in
     * pushCachedDeviceLogToServer runs on that path.
     */
    private void pushLogsToServer(final DraneTecCallback callback) {
        HyperLog.setURL("https://api.logs-service.example/api/v1/logs_file/");
        String publishableKey = DraneTec.getPublishableKey(context);
        if (HTTextUtils.isEmpty(publishableKey))
            return;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + publishableKey);
        // The User-Agent carries the SDK platform and the device's Android release.
        headers.put("User-Agent", "DraneTec " + DraneTec.getSDKPlatform()+" SDK/0.7.16 (Android " + Build.VERSION.RELEASE + ")");
        headers.put("timezone", TimeZone.getDefault().getID());
        // Adapts HyperLog's callback to DraneTecCallback, copying the error code and message or
        // wrapping the response.
        HyperLog.pushLogs(context, headers, true, new HLCallback() {

            @Override
            public void onError(@NonNull HLErrorResponse errorResponse) {
                HyperLog.e(TAG, "Error Occurred while pushing log");
                if (callback != null)
                    callback.onError(new ErrorResponse(errorResponse.getErrorCode(), errorResponse.getErrorMessage()));
            }

            @Override
            public void onSuccess(@NonNull Object response) {
                HyperLog.i(TAG, "Logs Pushed to server");
                if (callback != null)
                    callback.onSuccess(new SuccessResponse(response));
            }
        });
    }

    private void updateLogPushTime() {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE).edit();
        // Stored through DateTimeUtility.getCurrentTime and read back with getFormattedDate in
        // nextLogPushDelay, so the two formats must match.
        editor.putString("com.dranetec:LastLogPushTime", DateTimeUtility.getCurrentTime());
        editor.apply();
    }

    /* Log related methods*/

    public void initPostDeviceLogJob(boolean isForcePosted) {

        // Forced calls always use the full interval. Otherwise the delay may come from
        // nextLogPushDelay.
        long logPushTime = LOG_PUSH_TIME;
        // nextLogPushDelay is consulted only when the call is not forced and no job is queued.
        if (!isForcePosted && !scheduler.contains(JOB_TYPE_POST_DEVICE_LOG))
            logPushTime = nextLogPushDelay();

        // A non-forced call leaves an already queued job untouched.
        if (isForcePosted || !scheduler.contains(JOB_TYPE_POST_DEVICE_LOG)) {
            Job.Builder jobBuilder = new Job.Builder(JOB_TYPE_POST_DEVICE_LOG,
                    DraneTecLoggingService.this,
                    POST_DEVICE_LOG)
                    .setInterval(logPushTime) // delay before the job runs
                    .setPeriodic(true)
                    .setFlexTime(logPushTime / 4)
                    .a(0);

            scheduler.addJob(jobBuilder.build());
            HyperLog.i(TAG, "Job Scheduled for post log. Delay: " + (logPushTime / 1000) + " secs");
        }
    }

    /**
     * Pushes the cached device logs when the post log job runs.
     */
    @Override
    public void onJobScheduled(Context context, Job job) {
        if (job == null)
            return;
        // It reacts only to the post-log job id.
        if (job.getJobId() != JOB_TYPE_POST_DEVICE_LOG)
            return;

        pushCachedDeviceLogToServer();
    }

    public void pushCachedDeviceLogToServer() {
        // The job is dropped only when there is no tracking, no mock session and no pending logs.
        if (!userPreferences.isTracking()
                && !userPreferences.isMockSession()
                && !HyperLog.hasPendingDeviceLogs()) {
            scheduler.removeJob(JOB_TYPE_POST_DEVICE_LOG);
            return;
        }
        // Even with nothing to send, it records a push time, so the next forced schedule counts a
        // full interval from now.
        if (!HyperLog.hasPendingDeviceLogs()) {
            HyperLog.i(TAG, "No logs available for post.");
            updateLogPushTime();
            initPostDeviceLogJob(true);
        } else {
            pushLogsToServer(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    updateLogPushTime();
                    initPostDeviceLogJob(true);
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // On failure the push time is not updated. If no job is queued, the delay
                    // comes from nextLogPushDelay, which gives TWO_MINUTE once the interval has
                    // passed and logs are still pending.
                    initPostDeviceLogJob(false);
                }
            });
        }
    }

    /**
     * The branches are checked in order: a key containing "test", then more than one log batch or
     * no user id, then neither an FCM nor a GCM token, and otherwise ONE_DAY. The new value is
     * used only by jobs built afterwards.
     */
    public void setLogPushTime() {
        if (DraneTec.getPublishableKey(context) != null
                && DraneTec.getPublishableKey(context).contains("test")) {
            LOG_PUSH_TIME = Constants.TEN_MINUTES;
        } else if (HyperLog.getDeviceLogBatchCount() > 1 || HTTextUtils.isEmpty(userPreferences.getUserId())) {
            LOG_PUSH_TIME = Constants.TWO_MINUTE;
        } else if (HTTextUtils.isEmpty(userPreferences.getFcmToken())
                && HTTextUtils.isEmpty(userPreferences.getGcmToken())) {
            LOG_PUSH_TIME = Constants.THREE_HOUR;
        } else {
            LOG_PUSH_TIME = Constants.ONE_DAY;
        }
    }
}
