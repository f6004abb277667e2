/*
 * Describes how batched data is sent: how long and how large a batch may grow, the channel, a ttl
 * and a flush flag, each mapped to a JSON key by Gson. The constructor is private, so code outside
 * the class gets instances either from getDefault or from Gson deserialization, which leaves
 * missing keys null. Equality and hashing cover all five fields.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransmissionControl implements Serializable {
    /**
     * Despite its name, this is the default for batchDuration; getDefault passes 300 into the
     * batchDuration slot.
     */
    private static final Integer DEFAULT_BATCH_FREQUENCY = 300;
    private static final Integer DEFAULT_BATCH_SIZE = 50;
    private static final String DEFAULT_PREFERRED_CHANNEL = "http";
    private static final Integer DEFAULT_TTL = -1;
    private static final boolean DEFAULT_FLUSH = false;

    @SerializedName("batch_duration")
    private Integer batchDuration;

    @SerializedName("batch_size")
    private Integer batchSize;

    @SerializedName("preferred_channel")
    private String preferredChannel;

    @SerializedName("ttl")
    private Integer ttl;

    @SerializedName("flush")
    private boolean flush;

    private TransmissionControl(Integer batchDuration, Integer batchSize, String preferredChannel, Integer ttl, boolean flush) {
        this.batchDuration = batchDuration;
        this.batchSize = batchSize;
        this.preferredChannel = preferredChannel;
        this.ttl = ttl;
        this.flush = flush;
    }

    public static TransmissionControl getDefault(){
        return new TransmissionControl(DEFAULT_BATCH_FREQUENCY, DEFAULT_BATCH_SIZE, DEFAULT_PREFERRED_CHANNEL, DEFAULT_TTL, DEFAULT_FLUSH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain TransmissionControl.
        if (o == null || getClass() != o.getClass()) return false;

        TransmissionControl that = (TransmissionControl) o;

        if (flush != that.flush) return false;
        if (batchDuration != null ? !batchDuration.equals(that.batchDuration) : that.batchDuration != null)
            return false;
        if (batchSize != null ? !batchSize.equals(that.batchSize) : that.batchSize != null)
            return false;
        if (preferredChannel != null ? !preferredChannel.equals(that.preferredChannel) : that.preferredChannel != null)
            return false;
        return ttl != null ? ttl.equals(that.ttl) : that.ttl == null;

    }

    public Integer getBatchDuration() {
        return batchDuration;
    }

    /**
     * Fills a missing batch size lazily, so a control parsed from JSON without "batch_size"
     * returns 50. The field itself is set, so later calls to equals, hashCode and toString see 50
     * rather than null.
     */
    public Integer getBatchSize() {
        if (this.batchSize == null)
            this.batchSize = DEFAULT_BATCH_SIZE;
        return batchSize;
    }

    public String getPreferredChannel() {
        return preferredChannel;
    }

    public Integer getTtl() {
        return ttl;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields as equals using the usual multiply-by-31 scheme, treating
        // null as 0 and flush as 1 or 0, so equal controls hash alike.
        int result = batchDuration != null ? batchDuration.hashCode() : 0;
        result = 31 * result + (batchSize != null ? batchSize.hashCode() : 0);
        result = 31 * result + (preferredChannel != null ? preferredChannel.hashCode() : 0);
        result = 31 * result + (ttl != null ? ttl.hashCode() : 0);
        result = 31 * result + (flush ? 1 : 0);
        return result;
    }

    public boolean isFlush() {
        return flush;
    }

    @Override
    public String toString() {
        return "TransmissionControl{" +
                "batchDuration=" + batchDuration +
                ", batchSize=" + batchSize +
                ", preferredChannel='" + preferredChannel + '\'' +
                ", ttl=" + ttl +
                ", flush=" + flush +
                '}';
    }
}
