package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A request handed to the NetworkManager: what to send, and whom to tell. The method codes are
 * Volley's (0 GET, 1 POST, 7 PATCH), plus 8 for multipart and 9 for S3 uploads.
 */
public class DraneTecNetworkRequest<T> {

    /**
     * The client the request goes through.
     */
    public enum HTNetworkClient {
        HT_NETWORK_CLIENT_HTTP
    }

    private final String tag;
    private final int method;
    private final String url;
    private final Class<T> responseType;
    private final HTNetworkResponse.Listener<T> listener;
    private final HTNetworkResponse.ErrorListener errorListener;

    public DraneTecNetworkRequest(@NonNull String tag, Context context, int method, @NonNull String url,
                                  @NonNull HTNetworkClient networkClient, @NonNull Class<T> responseType,
                                  HTNetworkResponse.Listener<T> listener,
                                  HTNetworkResponse.ErrorListener errorListener) {
        this.tag = tag;
        this.method = method;
        this.url = url;
        this.responseType = responseType;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getTag() {
        return tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Class<T> getResponseType() {
        return responseType;
    }

    public HTNetworkResponse.Listener<T> getListener() {
        return listener;
    }

    public HTNetworkResponse.ErrorListener getErrorListener() {
        return errorListener;
    }
}
