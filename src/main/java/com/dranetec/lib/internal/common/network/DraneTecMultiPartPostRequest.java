/*
 * Holds a request that the base class receives with method code 8, plus a byte body, a filename
 * and a retained flag that are set once in a constructor and only read back through the getters.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.support.annotation.NonNull;

public class DraneTecMultiPartPostRequest<T> extends DraneTecNetworkRequest<T> {

    /**
     * The constructors take a byte[] but keep it as Object, so callers of getRequestBody must cast
     * it back. The array reference is stored as passed, not copied.
     */
    private final Object requestBody;
    private final boolean isRetained;
    private final String filename;

    public DraneTecMultiPartPostRequest(@NonNull String tag, Context context,
                                   @NonNull String url, @NonNull HTNetworkClient httpClient,
                                   byte[] requestBody, String filename, @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener, HTNetworkResponse.ErrorListener errorListener) {
        super(tag, context, 8 /* multipart */, url, httpClient, classType, listener, errorListener);
        this.requestBody = requestBody;
        // The shorter constructor fixes the flag at false, and the longer one lets the caller
        // choose it.
        this.isRetained = false;
        this.filename = filename;
    }

    public DraneTecMultiPartPostRequest(@NonNull String tag, Context context,
                                   @NonNull String url, @NonNull HTNetworkClient httpClient,
                                   byte[] requestBody, String filename, @NonNull Class<T> classType, HTNetworkResponse.Listener<T> listener, HTNetworkResponse.ErrorListener errorListener, boolean isRetained) {
        super(tag, context, 8 /* multipart */, url, httpClient, classType, listener, errorListener);
        this.requestBody = requestBody;
        this.isRetained = isRetained;
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public boolean isRetained() {
        return isRetained;
    }
}
