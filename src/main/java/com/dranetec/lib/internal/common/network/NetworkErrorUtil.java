/*
 * Turns a Volley error into an error code, a readable message or a RuntimeException, and
 * classifies it by HTTP status. getException reports the error to Sentry and wraps the text from
 * getMessage. getMessage prefers the error's own message, then builds text from the status code
 * and the decoded response body. The three is* checks look only at the status code, return false
 * for a null error or missing response, and can overlap.
 */
package com.dranetec.lib.internal.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import io.sentry.Sentry;

import java.io.UnsupportedEncodingException;

public class NetworkErrorUtil {

    private static final String TAG = "NetworkErrorUtil";

    /**
     * Order matters: ParseError and AuthFailureError are checked before the response, so they get
     * their fixed codes even if a response is attached. Otherwise a missing response yields 151,
     * and for example a response with status 503 yields 503.
     */
    public static int getErrorCode(VolleyError networkError) {

        if (networkError == null) {
            return 151;
        } else if (networkError instanceof ParseError) {
            return 154;
        } else if (networkError instanceof AuthFailureError) {
            return 155;
        } else if (networkError.networkResponse == null) {
            return 151;
        }
        return networkError.networkResponse.statusCode;
    }

    /**
     * Returns the exception without throwing it; the caller decides whether to throw.
     */
    public static Exception getException(VolleyError networkError) {
        Sentry.capture(networkError);
        return new RuntimeException(getMessage(networkError));
    }

    public static String getMessage(VolleyError networkError) {
        String defaultMessage = "Something went wrong. Try again later";

        if (networkError == null) {
            return defaultMessage;
        }

        // A non-empty message from the error wins even when a response body exists, so none of the
        // status texts below are used then.
        if (!HTTextUtils.isEmpty(networkError.getMessage())) {
            return networkError.getMessage();
        }

        if (networkError.networkResponse == null) {
            return defaultMessage;
        }

        String response = "";

        // The body is decoded only when both data and headers exist, using the charset named in
        // the headers. If decoding fails, response stays empty.
        if (networkError.networkResponse.data != null && networkError.networkResponse.headers != null) {
            try {
                response = new String(networkError.networkResponse.data, HttpHeaderParser.parseCharset(networkError.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // A non-empty body replaces the generic text, so codes without a case return the raw body.
        // For example, 418 with body "teapot" returns "teapot", and with an empty body returns the
        // generic text.
        if (!HTTextUtils.isEmpty(response)) {
            defaultMessage = response;
        }

        // Most cases put the status and a fixed sentence before the body. For example, 404 with
        // body "{}" gives "404: Not Found: The resource does not exist. {}", while 400 and 403
        // give only the code and the body, which can be just "400: ".
        switch (networkError.networkResponse.statusCode) {

            case 400:
                return networkError.networkResponse.statusCode + ": " + response;

            case 401:
                return networkError.networkResponse.statusCode + ": Unauthorized. Verify your API key. You must use a valid publishable key. Refer to https://docs.dranetec.com/gettingstarted/authentication.html for more information" + " " + response;

            case 403:
                return networkError.networkResponse.statusCode + ": " + response;

            case 404:
                return networkError.networkResponse.statusCode + ": " + "Not Found: The resource does not exist." + " " + response;

            case 408:
                return networkError.networkResponse.statusCode + ": " + "The request timed out. Please try again." + " " + response;

            case 409:
                return networkError.networkResponse.statusCode + ": " + "Secondary devices with the same user id detected." + " " + response;

            case 405:
                return networkError.networkResponse.statusCode + ": " + "You tried to access a resource with an invalid method." + " " + response;

            case 410:
                return networkError.networkResponse.statusCode + ": " + "The requested resource has been removed from our servers." + " " + response;

            case 429:
                return networkError.networkResponse.statusCode + ": " + "You have hit the rate limit for your account." + " " + response;

            case 406:
                return networkError.networkResponse.statusCode + ": " + "You requested a format that is not json." + " " + response;

            case 402:
                return networkError.networkResponse.statusCode + ": " + "Payment needs to be enabled for using Actions. Refer to https://docs.dranetec.com/gettingstarted/pricing.html and look for 'Test Environment' section for more information about test environment." + " " + response;

            case 501:
                return networkError.networkResponse.statusCode + ": " + "We are temporarily offline for maintenance. Please try again later." + " " + response;

            case 500:
            case 502:
            case 503:
            case 504:
                return networkError.networkResponse.statusCode + ": " + "There was an error on the server and we have been notified. Try again later." + " " + response;

            // Reached when an error carries a success status; the text labels it as a parse
            // failure.
            case 200:
                return "Status Code: 154 : " + "Error in parsing the response. " + response;

            case 155:
                return "155:  " + response;

            // Cases 155, 108 and 107 only match if the response itself carries that status. The
            // 108 and 107 texts leave out the body.
            case 108:
                return "Network Connection unstable or unavailable. Please check your network connectivity and try again.";

            case 107:
                return "Network Connection disabled. Please check your network connectivity and try again.";

            default:
                return defaultMessage;
        }
    }

    /**
     * Also false when there is no response, so failures that produced no response are never
     * counted here.
     */
    public static boolean isInvalidRequest(VolleyError error) {
        //4xx status code means that there is a problem with the presented request,
        // such as invalid credentials or missing parameters.
        return error != null && error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500;
    }

    /**
     * 403 and 404 are also in the 4xx range, so such errors pass isInvalidRequest as well.
     */
    public static boolean isInvalidTokenError(VolleyError error) {
        return error != null && error.networkResponse != null && (error.networkResponse.statusCode == 401 ||
                error.networkResponse.statusCode == 403 ||
                error.networkResponse.statusCode == 404);
    }

    /**
     * Checks 409 only; such an error is also a 4xx error for isInvalidRequest.
     */
    public static boolean isInvalidTrackingSessionError(VolleyError error) {
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == 409;
    }


}
