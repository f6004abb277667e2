/*
 * Describes a user group as returned by the server, with its id, unique id and name filled by Gson
 * and exposed only through getters, as there are no setters.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Group implements Serializable {
  @SerializedName("id")
  String id;

  @SerializedName("unique_id")
  String uniqueId;

  @SerializedName("name")
  String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  @Override
  public String toString() {
    return "Group{" +
        "id='" + id + '\'' +
        ", uniqueId='" + uniqueId + '\'' +
        ", name='" + name + '\'' +
        '}';
  }
}
