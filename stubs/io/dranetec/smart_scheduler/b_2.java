// Stand-in for the library maker's job scheduler (io.dranetec.smart_scheduler, names as its
// callers write them): runs jobs by id on the main looper after their delay, and periodic ones
// every interval, calling each job's callback.
package io.dranetec.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    /**
     * Called when a job runs.
     */
    public interface a_2 {
        void onJobScheduled(Context context, io.dranetec.smart_scheduler.a_2 job);
    }

    private static b_2 instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> jobs = new HashMap<>();

    private b_2(Context context) {
        this.context = context;
    }

    /**
     * The scheduler of the application.
     */
    public static synchronized b_2 a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new b_2(application);
        return instance;
    }

    /**
     * Schedules the job, replacing a job with the same id.
     */
    public synchronized boolean a(final io.dranetec.smart_scheduler.a_2 job) {
        b(job.id);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (b_2.this) {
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
    public synchronized boolean a(int jobId) {
        return jobs.containsKey(jobId);
    }

    /**
     * Removes the job with this id.
     */
    public synchronized void b(int jobId) {
        Runnable run = jobs.remove(jobId);
        if (run != null)
            handler.removeCallbacks(run);
    }

    /**
     * Told when power saving is switched; jobs run as scheduled either way.
     */
    public void a(boolean powerSaverOn) {
    }
}
