/*
 * Holds a request that the base class receives with method code 9, plus a string body, a filename,
 * an oauth value, a host and a map of extra headers. All of these are set once in the constructor
 * and exposed only through getters.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

public class DraneTecS3UploadPostRequest<T> extends DraneTecNetworkRequest<T> {

    /**
     * Kept as Object although the constructor takes a String, so getRequestBody needs a cast to
     * get the text back.
     */
    private final Object requestBody;
    private final String filename;
    private final String oauth;
    private final String host;
    /**
     * The caller's map reference is kept unchecked, so it may be null, and later changes the
     * caller makes to it show through getAdditionalHeaders.
     */
    private final Map<String, String> additionalHeaders;

    public DraneTecS3UploadPostRequest(@NonNull String tag, Context context,
                                  @NonNull String url, Map<String, String> additionalHeaders,
                                  @NonNull HTNetworkClient httpClient,
                                  String requestBody, String filename, String oauth, String host, @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener, HTNetworkResponse.ErrorListener errorListener) {
        super(tag, context, 9 /* S3 upload */, url, httpClient, classType, listener, errorListener);
        this.requestBody = requestBody;
        this.filename = filename;
        this.oauth = oauth;
        this.host = host;
        this.additionalHeaders = additionalHeaders;
    }

    public Map<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getFilename() {
        return filename;
    }

    public String getHost() {
        return host;
    }

    public String getOauth() {
        return oauth;
    }

    public Object getRequestBody() {
        return requestBody;
    }
}
