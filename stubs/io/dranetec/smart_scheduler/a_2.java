// Stand-in for the job of the library maker's job scheduler (io.dranetec.smart_scheduler, names as
// its callers write them): a job id with its callback, delay or repeat interval.
package io.dranetec.smart_scheduler;

public class a_2 {

    final int id;
    final b_2.a_2 callback;
    final long delay;
    final long interval;
    final boolean periodic;

    private a_2(a_3 builder) {
        id = builder.id;
        callback = builder.callback;
        delay = builder.delay;
        interval = builder.interval;
        periodic = builder.periodic;
    }

    /**
     * The job id.
     */
    public int a() {
        return id;
    }

    /**
     * Builds a job: a(long) runs it once after a delay; c(long) runs it every interval; b(long)
     * (flex time) and a(int) (network type) are taken and not used.
     */
    public static class a_3 {
        private final int id;
        private final b_2.a_2 callback;
        private long delay;
        private long interval;
        private boolean periodic;

        public a_3(int id, b_2.a_2 callback, String tag) {
            this.id = id;
            this.callback = callback;
        }

        public a_3 a(long delay) {
            this.delay = delay;
            return this;
        }

        public a_3 c(long interval) {
            this.interval = interval;
            this.periodic = true;
            return this;
        }

        public a_3 b(long flex) {
            return this;
        }

        public a_3 a(int networkType) {
            return this;
        }

        public a_3 a(boolean periodic) {
            this.periodic = periodic;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
