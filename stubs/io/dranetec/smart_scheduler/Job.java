// Stand-in for the job of the library maker's job scheduler (io.dranetec.smart_scheduler; its names
// were obfuscated and are read off how the callers use them): a job id with its callback, delay or
// repeat interval.
package io.dranetec.smart_scheduler;

public class Job {

    final int id;
    final SmartScheduler.JobScheduledCallback callback;
    final long delay;
    final long interval;
    final boolean periodic;

    private Job(Builder builder) {
        id = builder.id;
        callback = builder.callback;
        delay = builder.delay;
        interval = builder.interval;
        periodic = builder.periodic;
    }

    /**
     * The job id.
     */
    public int getJobId() {
        return id;
    }

    /**
     * Builds a job: setDelay runs it once after a delay; setInterval runs it every interval;
     * setFlexTime and a(int), which its callers always give 0, are taken and not used.
     */
    public static class Builder {
        private final int id;
        private final SmartScheduler.JobScheduledCallback callback;
        private long delay;
        private long interval;
        private boolean periodic;

        public Builder(int id, SmartScheduler.JobScheduledCallback callback, String tag) {
            this.id = id;
            this.callback = callback;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            this.periodic = true;
            return this;
        }

        public Builder setFlexTime(long flex) {
            return this;
        }

        public Builder a(int value) {
            return this;
        }

        public Builder setPeriodic(boolean periodic) {
            this.periodic = periodic;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
