/*
 * Sends a JSON body with the HTTP PATCH method through Volley, gzip-compressing it when possible,
 * and maps the reply onto a caller-given class with Gson. The constructor turns the body string
 * into bytes once. Compression sets mGzipEnabled as a side effect, and getHeaders later reads that
 * flag to add Content-Encoding, so the body must be built before headers are requested. Headers
 * carry the publishable key plus device, app, battery and time-zone details, with the caller's
 * extra headers applied last. The success listener is held weakly, so a response that arrives
 * after the listener has been collected is dropped.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class HTTPPatchRequest<T> extends JsonRequest<T> {

    private static final String TAG = "HTTPPatchRequest";
    private final HashMap<String, String> additionalHeaders;
    /**
     * Weak so this queued request does not keep the listener, and whatever it references, alive;
     * deliverResponse checks for a cleared reference.
     */
    private final WeakReference<Response.Listener<T>> mListener;
    private final Class<T> mResponseType;
    private final Gson mGson;

    /**
     * The bytes actually sent, because getBody is overridden; the string handed to super is not
     * what goes on the wire.
     */
    private byte[] requestBody;
    private Context context;
    private String packageName;

    private static final String HEADER_METHOD_OVERRIDE = "X-HTTP-Method-Override";
    private static final String HEADER_METHOD_OVERRIDE_VALUE = "PATCH";
    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_ENCODING = "Content-Encoding";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Written only by getCompressed. True means requestBody holds gzip data and getHeaders must
     * add Content-Encoding: gzip.
     */
    private boolean mGzipEnabled = false;
    private String mToken;

    /**
     * The publishable key and package name are read once here, so a key changed after construction
     * is not picked up by this request.
     */
    HTTPPatchRequest(String url, HashMap<String, String> additionalHeaders, String requestBody,
                     Context context, Class<T> responseType, Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
        super(Method.PATCH, url, requestBody, listener, errorListener);
        this.context = context;
        // Field initializers have already run at this point, so getRequestBody starts with
        // mGzipEnabled false.
        this.requestBody = getRequestBody(requestBody);
        this.mResponseType = responseType;
        this.mListener = new WeakReference<>(listener);
        this.mGson = HTGson.gson();
        this.additionalHeaders = additionalHeaders;
        this.mToken = DraneTec.getPublishableKey(context);
        this.packageName = context.getPackageName();
    }

    /**
     * Same as the other constructor but with no extra headers, so getHeaders sends only the
     * defaults.
     */
    HTTPPatchRequest(String url, String requestBody, Context context, Class<T> responseType,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.PATCH, url, requestBody, listener, errorListener);
        this.context = context;
        this.requestBody = getRequestBody(requestBody);
        this.mResponseType = responseType;
        this.mListener = new WeakReference<>(listener);
        this.mGson = HTGson.gson();
        this.additionalHeaders = null;
        this.mToken = DraneTec.getPublishableKey(context);
        this.packageName = context.getPackageName();
    }

    /**
     * Gzips the UTF-8 bytes of the body and sets mGzipEnabled to true only on success. Null input,
     * an exception or running out of memory each return null with the flag false, which
     * getRequestBody treats as a signal to send the body uncompressed.
     */
    private byte[] getCompressed(String requestBody) {
        if (requestBody != null) {
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(requestBody.length());
                GZIPOutputStream gzip = new GZIPOutputStream(outputStream, 32);
                gzip.write(requestBody.getBytes("UTF-8"));
                // Closing the gzip stream writes the trailer, so reading outputStream before this
                // would give incomplete data.
                gzip.close();
                byte[] bytes = outputStream.toByteArray();
                outputStream.close();
                mGzipEnabled = true;
                return bytes;
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception occurred while getCompressed: " + e);
                mGzipEnabled = false;
            } catch (OutOfMemoryError e) {
                HyperLog.e(TAG, "OutOfMemory Error occurred while getCompressed: " + e);
                mGzipEnabled = false;
            }

        }
        return null;
    }

    /**
     * Inverse of getCompressed: inflates 32 bytes at a time and decodes the result as UTF-8. Any
     * failure, including null or non-gzip input, is logged and yields null.
     */
    public static String getDecompressed(byte[] zippedString) {
        try {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(zippedString);
            GZIPInputStream ungzip = new GZIPInputStream(inputStream, 32);
            int length;
            byte[] buf = new byte[32];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((length = ungzip.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
            ungzip.close();
            inputStream.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while getDecompressed: " + e);
            return null;
        }
    }

    /**
     * Picks the bytes to send: gzip output when compression worked, otherwise plain UTF-8 bytes,
     * otherwise null. For example, a null string skips compression, leaves the flag false and
     * returns null, so the request has no body.
     */
    private byte[] getRequestBody(String requestBody) {
        byte[] gzippedRequestBody = getCompressed(requestBody);
        if (mGzipEnabled) {
            return gzippedRequestBody;
        } else if (requestBody == null) {
            return null;
        } else {
            try {
                return requestBody.getBytes("utf-8");
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception occurred while getRequestBody: " + e);
                return null;
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The weak reference may have been cleared since the request was created; in that case the
        // parsed response is discarded without notice.
        if (mListener.get() != null) {
            mListener.get().onResponse(response);
        }
    }

    @Override
    public byte[] getBody() {
        return requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * Builds a fresh map on each call. With a null key the value is "Token " followed by nothing.
     * Content-Encoding is added only when the body really was compressed. The caller's extra
     * headers go in last, so any of them with the same name, such as Authorization, replaces the
     * default.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_AUTHORIZATION, "Token " + (mToken != null ? mToken : ""));
        headers.put("User-Agent", "DraneTec " + DraneTec.getSDKPlatform() + " SDK/0.7.16 (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Device-Time", DateTimeUtility.getCurrentTime());
        headers.put("Device-ID", Utils.getDeviceId(context));
        headers.put("App-ID", packageName);
        headers.put("timezone", TimeZone.getDefault().getID());
        headers.putAll(Utils.getBatteryHeader(context));
        if (mGzipEnabled) {
            headers.put(HEADER_ENCODING, ENCODING_GZIP);
        }
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError newVolleyError;

        if (volleyError != null && volleyError.networkResponse != null)
            newVolleyError = super.parseNetworkError(volleyError);
        else
            newVolleyError = super.parseNetworkError(volleyError);

        return newVolleyError;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type header, with Volley's default used
            // when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Gson maps the decoded JSON onto mResponseType, and the cache entry is derived from
            // the response headers.
            return Response.success(mGson.fromJson(jsonString, mResponseType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError carrying the original stack trace, which
            // Volley passes to the error listener.
            ParseError parseError = new ParseError(response);
            parseError.setStackTrace(e.getStackTrace());
            return Response.error(parseError);
        } catch (JsonSyntaxException e) {
            ParseError parseError = new ParseError(response);
            parseError.setStackTrace(e.getStackTrace());
            return Response.error(parseError);
        }
    }
}
