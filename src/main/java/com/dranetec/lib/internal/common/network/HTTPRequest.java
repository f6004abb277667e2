package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET or POST sent the way HTTPPatchRequest sends PATCH: the same headers, gzip body and Gson
 * parsing; only the method differs. A JSONObject or JSONArray response type is read with org.json.
 */
class HTTPRequest<T> extends HTTPPatchRequest<T> {

    private final int method;
    private final Class<T> responseType;

    HTTPRequest(int method, String url, String requestBody, Context context, Class<T> responseType,
                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, context, responseType, listener, errorListener);
        this.method = method;
        this.responseType = responseType;
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        if (responseType != JSONObject.class && responseType != JSONArray.class)
            return super.parseNetworkResponse(response);
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Object result = responseType == JSONArray.class ? new JSONArray(json) : new JSONObject(json);
            return Response.success(responseType.cast(result), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
