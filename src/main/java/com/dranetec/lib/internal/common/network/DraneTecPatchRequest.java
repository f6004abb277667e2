/*
 * Holds the text body of a PATCH request next to the base request's tag, URL, response type and
 * listeners; NetworkManagerImpl casts to this class to read the body when the method code is 7.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * PATCH request with a JSON body given as text.
 */
public class DraneTecPatchRequest<T> extends DraneTecNetworkRequest<T> {

    private final String requestBody;

    public DraneTecPatchRequest(@NonNull String tag, Context context, @NonNull String url,
                                @NonNull HTNetworkClient httpClient, String requestBody,
                                @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener,
                                HTNetworkResponse.ErrorListener errorListener) {
        super(tag, context, 7 /* PATCH */, url, httpClient, classType, listener, errorListener);
        // The body may be null and is passed on as given.
        this.requestBody = requestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }
}
