// Stand-in for the library maker's job scheduler (io.dranetec.smart_scheduler; its names were
// obfuscated and are read off how the callers use them): runs jobs by id on the main looper after their delay, and periodic ones
// every interval, calling each job's callback.
package io.dranetec.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SmartScheduler {

    /**
     * Called when a job runs.
     */
    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> jobs = new HashMap<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    /**
     * The scheduler of the application.
     */
    public static synchronized SmartScheduler getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new SmartScheduler(application);
        return instance;
    }

    /**
     * Schedules the job, replacing a job with the same id.
     */
    public synchronized boolean addJob(final Job job) {
        removeJob(job.id);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    if (jobs.get(job.id) != this)
                        return;
                    if (job.periodic && job.interval > 0)
                        handler.postDelayed(this, job.interval);
                    else
                        jobs.remove(job.id);
                }
                if (job.callback != null)
                    job.callback.onJobScheduled(context, job);
            }
        };
        jobs.put(job.id, run);
        handler.postDelayed(run, job.periodic && job.interval > 0 ? job.interval : job.delay);
        return true;
    }

    /**
     * Whether a job with this id is scheduled.
     */
    public synchronized boolean contains(int jobId) {
        return jobs.containsKey(jobId);
    }

    /**
     * Removes the job with this id.
     */
    public synchronized void removeJob(int jobId) {
        Runnable run = jobs.remove(jobId);
        if (run != null)
            handler.removeCallbacks(run);
    }

    /**
     * Told when power saving is switched; jobs run as scheduled either way.
     */
    public void onPowerSaverModeChanged(boolean powerSaverOn) {
    }
}
