/*
 * Carries a POST body as text. The JSONObject and JSONArray constructors turn their argument into
 * text with toString and delegate, so all three end in the same string field, which
 * NetworkManagerImpl reads back when the method code is 1.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST request with a JSON body, given as text, a JSONObject or a JSONArray.
 */
public class DraneTecPostRequest<T> extends DraneTecNetworkRequest<T> {

    private final String requestBody;

    public DraneTecPostRequest(@NonNull String tag, Context context, @NonNull String url,
                               @NonNull HTNetworkClient httpClient, String requestBody,
                               @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        // Method code 1 is what NetworkManagerImpl matches as Request.Method.POST to build an
        // HTTPRequest carrying this body.
        super(tag, context, 1 /* POST */, url, httpClient, classType, listener, errorListener);
        this.requestBody = requestBody;
    }

    public DraneTecPostRequest(@NonNull String tag, Context context, @NonNull String url,
                               @NonNull HTNetworkClient httpClient, JSONObject requestBody,
                               @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        // A null JSONObject becomes a null body rather than the text "null", and toString is never
        // called on null.
        this(tag, context, url, httpClient, requestBody != null ? requestBody.toString() : null,
                classType, listener, errorListener);
    }

    public DraneTecPostRequest(@NonNull String tag, Context context, @NonNull String url,
                               @NonNull HTNetworkClient httpClient, JSONArray requestBody,
                               @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        // Same null handling for an array; for example a JSONArray holding 1 and 2 is sent as
        // "[1,2]".
        this(tag, context, url, httpClient, requestBody != null ? requestBody.toString() : null,
                classType, listener, errorListener);
    }

    public String getRequestBody() {
        return requestBody;
    }
}
