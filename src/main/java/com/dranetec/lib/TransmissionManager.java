/*
 * Turns transmission control updates into scheduled event uploads plus a one-shot wake-up alarm. A
 * control marked flush sends queued events at once; any other control (re)registers a repeating
 * post-data job with the scheduler, whose callback flushes events through the data manager. Next
 * to the job, an exact alarm broadcasts to DraneTecAlarmReceiver after the control's TTL in
 * seconds. Setting and cancelling rebuild the same intent action, receiver and request code, so
 * both refer to one PendingIntent and at most one TTL alarm is pending.
 */
package com.dranetec.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Calendar;

public class TransmissionManager implements SmartScheduler.JobScheduledCallback {

    private static final String TAG = TransmissionManager.class.getSimpleName();

    private SmartScheduler scheduler;
    private SDKDataManager dataManager;
    private Context context;

    private static long LOG_PUSH_TIME = 10 * 60 * 1000l;

    TransmissionManager(Context context, SmartScheduler scheduler, SDKDataManager dataManager) {
        this.context = context;
        this.scheduler = scheduler;
        this.dataManager = dataManager;
    }

    /**
     * A flush control only sends events and leaves the current job and alarm as they are; any
     * other control rebuilds both from its values.
     */
    void transmissionControlUpdateReceived(TransmissionControl transmissionControl) {
        if(transmissionControl.isFlush()) {
            dataManager.flushEvents(null);
        } else {
            initPostDataJob(transmissionControl);
        }
    }

    /**
     * batchDuration is in seconds: 300 gives a trigger 300000 ms after the current wall-clock
     * time. Any exception is logged and not rethrown, so callers continue without an alarm.
     */
    private void setBatchDurationTTLAlarm(int batchDuration) {
        try {
            Intent ttlAlarmIntent = new Intent(context, DraneTecAlarmReceiver.class);
            ttlAlarmIntent.setAction("com.dranetec:SDKControlsTTLAlarm");
            // FLAG_UPDATE_CURRENT reuses the PendingIntent already held for this request code, so
            // a second call replaces the earlier alarm.
            PendingIntent ttlAlarmPendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_SDK_CONTROLS_TTL_ALARM, ttlAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar c = Calendar.getInstance();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerAtTimeInMilliSeconds = c.getTimeInMillis() + (batchDuration * 1000);
            // From Android M, setExactAndAllowWhileIdle lets the alarm fire during Doze; KitKat to
            // L uses setExact; older versions use set.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTimeInMilliSeconds, ttlAlarmPendingIntent);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTimeInMilliSeconds, ttlAlarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTimeInMilliSeconds, ttlAlarmPendingIntent);
            }
            HyperLog.i(TAG, "SDK Controls TTL timeout set Batch Duration for " + batchDuration + " seconds.");
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while SDK Controls TTL timeout set Batch Duration: " + e);
        }
    }

    /**
     * Cancelling first keeps a single pending TTL alarm before the new one is set.
     */
    void updateBatchDurationTTLAlarm(int afterBatchDuration) {
        removeBatchDurationTTLAlarm();
        setBatchDurationTTLAlarm(afterBatchDuration);
    }
    void initPostDataJob(TransmissionControl transmissionControl) {
        // Batch duration in seconds
        long batchDuration = transmissionControl.getBatchDuration().intValue();

        // The interval is converted from seconds to milliseconds: 600 becomes 600000.
        Job.Builder postDataJobBuilder = new Job.Builder(Constants.POST_DATA_JOB, this, "com.dranetec:PostData")
                .setInterval(batchDuration * 1000l)
                .a(0);

        // Above 5000, flex time is a quarter of the interval, with integer division before
        // scaling: 6000 gives 1500, then 1500000 ms.
        if(batchDuration > 5000l) {
            postDataJobBuilder.setFlexTime(batchDuration / 4l * 1000l);
        }
        this.scheduler.addJob(postDataJobBuilder.build());
        // The earlier alarm is cancelled even when the new TTL is zero or negative, so such a
        // control leaves no alarm set.
        removeBatchDurationTTLAlarm();
        if(transmissionControl.getTtl() > 0) {
            setBatchDurationTTLAlarm(transmissionControl.getTtl());
        }


        HyperLog.i(TAG, "initPostDataJob with SDK Controls: " + transmissionControl.toString());
    }

    void removePostDataJob() {
        if (scheduler != null) {
            scheduler.removeJob(Constants.POST_DATA_JOB);
        }
    }

    void removeBatchDurationTTLAlarm() {
        try {
            Intent ttlAlarmIntent = new Intent(context, DraneTecAlarmReceiver.class);
            ttlAlarmIntent.setAction("com.dranetec:SDKControlsTTLAlarm");
            PendingIntent ttlAlarmPendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_SDK_CONTROLS_TTL_ALARM, ttlAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(ttlAlarmPendingIntent);
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while removeBatchDurationTTLAlarm: " + e);
        }
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        // Only POST_DATA_JOB triggers a flush; any other job id is ignored.
        if(job == null) return;

        switch (job.getJobId()) {
            case Constants.POST_DATA_JOB:
                HyperLog.i(TAG, "onJobScheduled: For Post Events");
                dataManager.flushEvents(null);
                break;
        }
    }
}
