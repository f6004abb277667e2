/*
 * Represents one stretch of a single user activity, built from a UserActivity and carrying its own
 * user id, client-side lookup id, start and end times and step figures, with Gson mapping each
 * field to a snake_case JSON key. Equality extends the superclass check with the user id only, and
 * hashCode follows the same fields. The type helpers compare activity type and, for UNKNOWN
 * activities, the unknown reason, so segments can be matched or ranked against each other. Start
 * and end times come either from the setters or from a SegmentLog merged in through
 * setActivitySegmentDetails.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.models.SegmentLog;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An ActivitySegment contains info for a user touting a defined activity for a specific period of time.
 */
public class ActivitySegment extends UserActivity {

  public ActivitySegment(UserActivity userActivity) {
    // Field initializers below run after this super call and before the next line, so startedAt
    // takes whatever getRecordedAt() returns once the superclass constructor has finished.
    super(userActivity);
    // The unknown reason is copied here explicitly, after the superclass constructor and the field
    // initializers have run.
    this.unknownReason = userActivity.unknownReason;
  }

  /**
   * Local row id: when Gson's Expose-based exclusion is enabled it is neither read from nor
   * written to JSON, and equals and hashCode ignore it.
   */
  @Expose(deserialize = false, serialize = false)
  private int id;

  @SerializedName("user_id")
  public String userId; // User Id of the user this segment belongs to

  /**
   * A new random UUID string is generated for every instance, so two segments built from the same
   * activity still get different lookup ids.
   */
  @SerializedName("lookup_id")
  public String lookupId = UUID.randomUUID().toString();

  /**
   * Defaults to the recorded time; setActivitySegmentDetails or setStartedAt may replace it later.
   */
  @SerializedName("started_at")
  public String startedAt = getRecordedAt();

  @SerializedName("ended_at")
  public String endedAt;

  @SerializedName("step_count")
  private int stepCount;

  @SerializedName("step_distance")
  private int stepDistance;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ActivitySegment that = (ActivitySegment) o;

    // Besides the superclass fields, only userId takes part, compared null-safely; the lookup id,
    // times and step figures do not affect equality.
    return userId != null ? userId.equals(that.userId) : that.userId == null;

  }

  public String getEndedAt() {
    return endedAt;
  }

  public int getId() {
    return id;
  }

  /**
   * Returns a locally generated unique id for identifying an ActivitySegment at the client's end
   */
  public String getLookupId() {
    return lookupId;
  }

  public String getStartedAt() {
    return startedAt;
  }

  public int getStepCount() {
    return stepCount;
  }

  public int getStepDistance() {
    return stepDistance;
  }

  public String getUserId() {
    return userId;
  }

  public boolean hasSameType(ActivitySegment other) {
    // The argument must not be null. Types must match, and for UNKNOWN the reasons must match too:
    // UNKNOWN with DEVICE_OFF against UNKNOWN with SDK_INACTIVE gives false, while for any other
    // shared type the reasons are not looked at.
    return type == other.type && (type != ActivityType.UNKNOWN || unknownReason == other.unknownReason);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Uses the same fields as equals, with a null userId contributing 0, so equal segments hash
    // equally.
    result = 31 * result + (userId != null ? userId.hashCode() : 0);
    return result;
  }

  public boolean isInactiveSegment() {
    // True only for UNKNOWN segments whose reason says the SDK was inactive or the device was off.
    return isUnknown() &&
        (unknownReason == UnknownActivityReason.SDK_INACTIVE || unknownReason == UnknownActivityReason.DEVICE_OFF);
  }

  @Override
  public boolean isUnknown() {
    // Calling equals on the constant means a null type yields false instead of throwing.
    return ActivityType.UNKNOWN.equals(getType());
  }

  /**
   * Compares the unknown reasons of two segments by their position in the list below.
   * Returns false unless both segments are of Unknown type.
   * If both are unknown without reason, returns false; if only this one is, returns true; if only the
   * other one is, returns false.
   * Otherwise returns true if this segment's reason comes no later in the list than the other's.
   */
  public boolean isUnknownActivityOfHigherPriority(ActivitySegment otherUnknownActivity) {
    // Position in this list is the rank: a lower index means higher priority, from
    // LOCATION_DISABLED at 0 to SDK_INACTIVE at 4.
    List<UnknownActivityReason> unknownActivityReasons =
        Arrays.asList(
            UnknownActivityReason.LOCATION_DISABLED, UnknownActivityReason.LOCATION_PERMISSION_DENIED,
            UnknownActivityReason.ACTIVITY_PERMISSION_DENIED, UnknownActivityReason.DEVICE_OFF,
            UnknownActivityReason.SDK_INACTIVE);
    if (otherUnknownActivity.type == this.type && otherUnknownActivity.type == ActivityType.UNKNOWN) {
      if (otherUnknownActivity.isUnknownWithNoReason() && this.isUnknownWithNoReason()) {
        return false;
      } else if (otherUnknownActivity.isUnknownWithNoReason()) {
        return false;
      } else if (this.isUnknownWithNoReason()) {
        return true;
      } else {
        // A reason missing from the list, null included, gets -1 and so ranks ahead of every
        // listed reason. Example: DEVICE_OFF (3) against SDK_INACTIVE (4) gives 3 <= 4, true;
        // swapped it gives false; equal reasons give true.
        Integer priorityCurrentSegment = unknownActivityReasons.indexOf(this.unknownReason);
        Integer priorityOtherSegment = unknownActivityReasons.indexOf(otherUnknownActivity.unknownReason);
        return priorityCurrentSegment <= priorityOtherSegment;
      }
    }
    return false;
  }

  public boolean isUnknownWithNoReason() {
    // A null reason yields false here, so such a segment is ranked by list position in
    // isUnknownActivityOfHigherPriority.
    return isUnknown() && (unknownReason != null) && unknownReason == UnknownActivityReason.NO_REASON;
  }

  public void setActivitySegmentDetails(SegmentLog segmentLog) {
    // A null log leaves the segment unchanged.
    if (segmentLog == null) {
      return;
    }
    // Only non-empty values overwrite, so a log lacking a start or end time keeps the current one,
    // such as the default start taken from the recorded time.
    if (!HTTextUtils.isEmpty(segmentLog.getStartedAt())) {
      startedAt = segmentLog.getStartedAt();
    }
    if (!HTTextUtils.isEmpty(segmentLog.getEndedAt())) {
      endedAt = segmentLog.getEndedAt();
    }
  }

  public void setEndedAt(String endedAt) {
    this.endedAt = endedAt;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLookupId(String lookupId) {
    this.lookupId = lookupId;
  }

  public void setStartedAt(String startedAt) {
    this.startedAt = startedAt;
  }

  public void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  public void setStepDistance(int stepDistance) {
    this.stepDistance = stepDistance;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public String toString() {
    // The inherited type, unknownReason, confidence and recordedAt fields are read directly from
    // the superclass.
    return "ActivitySegment{" +
        "id=" + id +
        ", userId='" + userId + '\'' +
        ", lookupId='" + lookupId + '\'' +
        ", startedAt='" + startedAt + '\'' +
        ", endedAt='" + endedAt + '\'' +
        ", stepCount=" + stepCount +
        ", stepDistance=" + stepDistance +
        ", type=" + type +
        ", unknownReason=" + unknownReason +
        ", confidence=" + confidence +
        ", recordedAt='" + recordedAt + '\'' +
        '}';
  }

}
