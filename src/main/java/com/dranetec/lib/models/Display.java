/*
 * Holds server-provided status texts for a user's display, filled by Gson from snake_case keys and
 * read through getters only, since nothing here sets them.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Display implements Serializable {

  @SerializedName("status_text")
  private String statusText;

  @SerializedName("warning_since_text")
  private String warningSinceTime;

  /**
   * Package-private, unlike the two string fields above, so code in this package can read it
   * directly.
   */
  @SerializedName("is_warning")
  boolean isWarning;

  @SerializedName("last_updated_text")
  String lastUpdatedText;


  public String getLastUpdatedText() {
    return lastUpdatedText;
  }

  public String getStatusText() {
    return statusText;
  }

  public String getWarningSinceTime() {
    return warningSinceTime;
  }

  public boolean isWarning() {
    return isWarning;
  }

  @Override
  public String toString() {
    return "Display{" +
        "warningSinceTime='" + warningSinceTime + '\'' +
        ", statusText='" + statusText + '\'' +
        ", isWarning=" + isWarning +
        ", lastUpdatedText='" + lastUpdatedText + '\'' +
        '}';
  }
}
