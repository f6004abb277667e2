package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * User class consisting of properties for a given user
 */
public class BaseUser implements Serializable {


  @SerializedName("group_id")
  private String groupId;

  /**
   * Kept in step with unique_id by the two getters below. Each getter copies a value across only
   * when it is called.
   */
  @Deprecated
  @SerializedName("lookup_id")
  private String lookupId;

  @SerializedName("unique_id")
  private String unique_id;


  @SerializedName("id")
  private String id;

  // User's Name
  @SerializedName("name")
  private String name;

  // Phone contact of the user
  @SerializedName("phone")
  private String phone;

  // Profile picture of the user
  @SerializedName("photo")
  private String photo;

  // Current vehicle associated with the user.
  @SerializedName("vehicle_type")
  private VehicleType vehicleType;

  // Current state of the user. True if the user is being tracked, false otherwise
  @SerializedName("is_tracking")
  private boolean isTracking;

  @SerializedName("created_at")
  private Date createdAt;

  @SerializedName("display")
  private Display display;


  public Date getCreatedAt() {
    return createdAt;
  }

  public Display getDisplay() {
    return display;
  }

  /**
   * Returns the GroupId of the group that the user belongs to. Please refer to <code>Group</code> class for details
   */
  public String getGroupId() {
    return groupId;
  }

  /**
   * Getter for userId
   */
  public String getId() {
    return id;
  }

  /**
   * Getter for lookupId
   *
   * @deprecated use {@link #getUnique_id()} instead.
   */
  @Deprecated
  public String getLookupId() {
    // This getter also fills an empty unique_id from lookupId. Until a getter runs, toString may
    // show one of the two fields empty.
    if (HTTextUtils.isEmpty(unique_id) && !HTTextUtils.isEmpty(lookupId)) {
      unique_id = lookupId;
    }
    return lookupId;
  }

  /**
   * Getter for name
   */
  public String getName() {
    // Never returns null: a null or empty name comes back as "".
    if (HTTextUtils.isEmpty(name)) {
      return "";
    }
    return name;
  }

  /**
   * Gets the phone number of the user
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Getter for profile picture
   */
  public String getPhoto() {
    return photo;
  }

  public String getUnique_id() {
    // Mirrors getLookupId: an empty lookupId is filled from a non-empty unique_id.
    if (!HTTextUtils.isEmpty(unique_id) && HTTextUtils.isEmpty(lookupId)) {
      lookupId = unique_id;
    }
    return unique_id;
  }

  /**
   * Returns the vehicle type of the user
   */
  public VehicleType getVehicleType() {
    return vehicleType;
  }

  /**
   * Returns true if the user is being tracked, false otherwise
   */
  public boolean isTracking() {
    return isTracking;
  }


  public void setId(String id) {
    this.id = id;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  @Override
  public String toString() {
    return "BaseUser{" +
        "groupId='" + groupId + '\'' +
        ", lookupId='" + lookupId + '\'' +
        ", unique_id='" + unique_id + '\'' +
        ", id='" + id + '\'' +
        ", name='" + name + '\'' +
        ", phone='" + phone + '\'' +
        ", photo='" + photo + '\'' +
        ", vehicleType=" + vehicleType +
        ", isTracking=" + isTracking +
        ", createdAt=" + createdAt +
        ", display=" + display +
        '}';
  }
}
