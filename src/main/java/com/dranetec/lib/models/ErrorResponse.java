/*
 * Pairs a numeric error code with a readable message, built from a generic default, explicit
 * values, a Volley network error, a library error type, or a bare message. The type-based
 * constructor maps each listed type to a fixed pair: roughly 100 to 112 for setup, permission,
 * location-settings and connection problems, 121 to 125 for location, ETA and tracking state, and
 * 131 to 146 for invalid parameters. There are no setters, so the pair stays fixed once
 * constructed.
 */
package com.dranetec.lib.models;

import com.android.volley.VolleyError;
import com.dranetec.lib.internal.common.network.NetworkErrorUtil;

/**
 * Error response class. Contains error code and error message.
 */

public class ErrorResponse {

  private int errorCode;

  private String errorMessage;

  public ErrorResponse() {
    // Code 151 with a generic message, the same pair the type constructor falls back to.
    errorCode = 151;
    errorMessage = "Something went wrong. Try again later";
  }

  public ErrorResponse(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public ErrorResponse(VolleyError volleyError) {
    // Both code and message are derived from the Volley error by NetworkErrorUtil.
    this.errorCode = NetworkErrorUtil.getErrorCode(volleyError);
    this.errorMessage = NetworkErrorUtil.getMessage(volleyError);
  }

  public ErrorResponse(DraneTecError.Type errorCodeType) {
    // A null type makes the switch throw NullPointerException before any field is set.
    switch (errorCodeType) {
      case PUBLISHABLE_KEY_NOT_CONFIGURED:
        errorCode = 100;
        errorMessage = "PublishableKey not configured. Please set PublishableKey to proceed further. Refer to https://docs.dranetec.com/sdks/android/setup.html#step-2-configure-the-sdk for more information.";
        break;
      case USER_ID_NOT_CONFIGURED:
        errorCode = 102;
        errorMessage = "User not configured. Please set UserId to proceed further.";
        break;
      case PLAY_SERVICES_UNAVAILABLE:
        errorCode = 103;
        errorMessage = "Play Services not available. Please update play services to proceed further.";
        break;
      case PERMISSIONS_NOT_REQUESTED:
        errorCode = 104;
        errorMessage = "Location Permissions not granted. Grant Location Permission to the app to proceed further.";
        break;
      case LOCATION_SETTINGS_DISABLED:
        errorCode = 105;
        errorMessage = "Location Settings not enabled. Enable Location Settings to proceed further.";
        break;
      case LOCATION_SETTINGS_LOW_ACCURACY:
        errorCode = 106;
        errorMessage = "Location Settings enabled in LOW_ACCURACY mode. Enable them in HIGH_ACCURACY mode for better results.";
        break;
      case NETWORK_CONNECTIVITY_ERROR:
      // Fall-through gives NETWORK_CONNECTIVITY_ERROR and NETWORK_DISABLED the same code 107 and
      // message.
      case NETWORK_DISABLED:
        errorCode = 107;
        errorMessage = "Network Connection disabled. Please check your network connectivity and try again.";
        break;
      case NETWORK_UNAVAILABLE:
        errorCode = 108;
        errorMessage = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
        break;
      case GOOGLE_API_CLIENT_CONN_FAILED:
        errorCode = 110;
        errorMessage = "GoogleAPIClient connection failed. Please try again in some time.";
        break;
      case GOOGLE_API_CLIENT_CONN_SUSPENDED:
        errorCode = 111;
        errorMessage = "GoogleAPIClient connection suspended. Please try again in some time.";
        break;
      case LOCATION_SETTINGS_CHANGE_UNAVAILABLE:
        errorCode = 112;
        errorMessage = "Location Services change unavailable. Please check your settings and try again.";
        break;
      case INVALID_LOCATION_RECEIVED:
        errorCode = 121;
        errorMessage = "Invalid Location received because of no GPS fix. Please try again in some time.";
        break;
      case GET_CURRENT_LOCATION_TIMED_OUT:
        errorCode = 122;
        errorMessage = "Fetching current location timed out. Please try again in some time.";
        break;
      case INVALID_ETA_RECEIVED:
        errorCode = 123;
        errorMessage = "Unable to fetch eta for your destination. Please try again.";
        break;
      case USER_IS_ALREADY_TRACKING:
        errorCode = 125;
        errorMessage = "User is already being tracked. Stop tracking first to proceed further.";
        break;
      case NO_ACTIVE_ACTION_FOR_USER:
        errorCode = 125;
        errorMessage = "No active actions for user so tracking won't be resumed";
        break;
      case INVALID_ACTION_ID_LIST:
        // List and single variants carry separate codes: 141 for an action id list and 143 for one
        // action id, and likewise 146 and 145 for short codes.
        errorCode = 141;
        errorMessage = "Invalid ActionId parameter. Please try again with valid ActionIds.";
        break;
      case INVALID_SHORT_CODE_LIST:
        errorCode = 146;
        errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCodes.";
        break;
      case INVALID_SHORT_CODE:
        errorCode = 145;
        errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCode.";
        break;
      case INVALID_ACTION_ID:
        errorCode = 143;
        errorMessage = "Invalid ActionId parameter. Please try again with valid ActionId.";
        break;
      case INVALID_UNIQUE_ID:
        errorCode = 144;
        errorMessage = "Invalid UniqueId parameter. Please try again with valid UniqueId.";
        break;
      case INVALID_PARAM_ACTION_ID:
        errorCode = 131;
        errorMessage = "Complete action failed. Action Id cannot be empty. Please try again with a valid Action Id.";
        break;
      case ACTION_ID_LIST_FOR_DIFFERENT_USER:
        errorCode = 142;
        errorMessage = "ActionIds belong to different users. Please try again with valid ActionIds.";
        break;
      default:
        // Any type not matched above gets the generic 151 response.
        errorCode = 151;
        errorMessage = "Something went wrong. Try again later";
        break;

    }
  }

  public ErrorResponse(String message) {
    // Code 152 marks a free-text error whose message the caller supplies; it is stored unchecked,
    // so it may be null.
    this.errorCode = 152;
    this.errorMessage = message;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
