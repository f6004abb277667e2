package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * GET request that can carry a lastWillUserID for the network client to read. Method code 0 is
 * what the base class takes as GET.
 */
public class DraneTecGetRequest<T> extends DraneTecNetworkRequest<T> {

    private final String lastWillUserID;

    /**
     * Creates a new GET request.
     * @param tag           Tag where this request should be logged within
     * @param url           URL to send request to
     * @param httpClient    Basic utility class to make requests
     * @param classType     Class of the response
     * @param listener      Listener to receive success response
     * @param errorListener Error listener, or null to ignore errors*/
    public DraneTecGetRequest(@NonNull String tag,
                         Context context,
                         @NonNull String url,
                         @NonNull HTNetworkClient httpClient,
                         @NonNull Class<T> classType,
                         HTNetworkResponse.Listener<T> listener,
                         HTNetworkResponse.ErrorListener errorListener) {
        // Delegates with a null lastWillUserID, so requests built this way carry no ID.
        this(tag, context, url, httpClient, classType, listener, errorListener, null);
    }

    /**
     * Creates a new GET request.
     * @param tag           Tag where this request should be logged within
     * @param url           URL to send request to
     * @param httpClient    Basic utility class to make requests
     * @param classType     Class of the response
     * @param listener      Listener to receive success response
     * @param errorListener Error listener, or null to ignore errors*/
    @SuppressWarnings("WeakerAccess")
    public DraneTecGetRequest(@NonNull String tag,
                         Context context,
                         @NonNull String url,
                         @NonNull HTNetworkClient httpClient,
                         @NonNull Class<T> classType,
                         HTNetworkResponse.Listener<T> listener,
                         HTNetworkResponse.ErrorListener errorListener,
                         String lastWillUserID) {

        super(tag, context, 0 /* GET */, url, httpClient, classType, listener, errorListener);
        this.lastWillUserID = lastWillUserID;

    }

    /**
     * Null when the request was built with the constructor that has no lastWillUserID.
     */
    public String getLastWillUserID() {
        return lastWillUserID;
    }
}
