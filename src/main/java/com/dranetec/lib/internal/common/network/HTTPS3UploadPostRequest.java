/*
 * Posts a prebuilt byte body to a given URL through Volley and maps the JSON reply onto a
 * caller-given class with Gson. The body bytes and header map are stored as given and returned
 * unchanged by getBody and getHeaders, and the content type is fixed to text/plain. Gzip helpers
 * sit alongside: getRequestBody can swap in a compressed copy and set mGzipEnabled, but the
 * constructor stores the bytes without calling it. Construction also records the OAuth value,
 * host, file name, a clock-based boundary string and a formatted timestamp.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetec.hyperlog.HyperLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class HTTPS3UploadPostRequest<T> extends Request<T> {

    private static final String TAG = "HTTPS3UploadPostRequest";
    private final Map<String, String> additionalHeaders;
    /**
     * A strong reference, so the listener stays reachable for as long as this request is.
     */
    private final Response.Listener<T> mListener;
    private final Class<T> mResponseType;
    private final Gson mGson;
    private String filename;
    /**
     * Derived from the clock at construction, so requests created in different milliseconds get
     * different boundaries.
     */
    private final String boundary =
            "SDK -" + System.currentTimeMillis();

    private byte[] multiPartRequestBody;
    private Context context;
    String oauth;
    String host;
    String formattedDate;

    /**
     * Produces an abbreviated weekday, day, abbreviated month, four-digit year, 24-hour time and
     * numeric zone offset. Locale.US keeps the day and month names in English whatever the device
     * language.
     */
    SimpleDateFormat df =new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", Locale.US);

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String ENCODING_GZIP = "gzip";
    private static final String HEADER_ENCODING = "Content-Encoding";
    /**
     * Only getCompressed changes this, so it stays false unless getRequestBody has been called.
     */
    private boolean mGzipEnabled = false;

    HTTPS3UploadPostRequest(String url,
                            Map<String, String> additionalHeaders,
                            byte[] multiPartRequestBody,
                            String filename,
                            String oauth,
                            String host,
                            Context context,
                            Class<T> responseType,
                            Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.context = context;
        this.multiPartRequestBody = multiPartRequestBody;
        this.filename = filename;
        this.mResponseType = responseType;
        this.mListener = listener;
        this.mGson = HTGson.gson();
        this.oauth = oauth;
        this.host = host;
        this.additionalHeaders = additionalHeaders;
        // Fixed when the object is built, not when it is sent, so a request that is queued or
        // retried later still carries its construction time.
        this.formattedDate = df.format(new Date());
    }

    /**
     * Same gzip scheme as the PATCH request but over raw bytes. Null input or any failure returns
     * null and leaves the flag false.
     */
    private byte[] getCompressed(byte[] requestBody) {
        if (requestBody != null) {
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(requestBody.length);
                GZIPOutputStream gzip = new GZIPOutputStream(outputStream, 32);
                gzip.write(requestBody);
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
     * Inflates gzip bytes and decodes them as UTF-8; on any failure it logs and returns null.
     */
    public static String getDecompressed(byte[] zippedString) {
        try {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(zippedString);
            GZIPInputStream ungzip = new GZIPInputStream(inputStream, 32);
            int length;
            byte[] buf = new byte[32];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((length = ungzip.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }
            ungzip.close();
            inputStream.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while getDecompressed: " + e);
            return null;
        }
    }

    /**
     * Returns the compressed bytes if compression worked, otherwise the original array, and both
     * paths log the size under the same message. A null input fails compression, reading its
     * length then throws, and the catch turns that into a null return.
     */
    private byte[] getRequestBody(byte[] s3UploadRequestBody) {
        byte[] s3uploadrequestbody = getCompressed(s3UploadRequestBody);
        if (mGzipEnabled) {
            HyperLog.i(TAG, "Compressed FileSize: " + s3uploadrequestbody.length + " Bytes");
            return s3uploadrequestbody;
        } else {
            try {
                HyperLog.i(TAG, "Compressed FileSize: " + s3UploadRequestBody.length + " Bytes");
                return s3UploadRequestBody;
            } catch (Exception e) {
                HyperLog.e(TAG, "Exception occurred while getRequestBody: " + e);
                return null;
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        HyperLog.i(TAG, "deliverResponse: ");
        // There is no null check here, because the listener is a strong final reference taken from
        // the constructor argument.
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return multiPartRequestBody;
    }


    @Override
    public String getBodyContentType() {
        return "text/plain";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the caller's map as is, so this method adds no authorization or encoding header
        // and does not add the stored oauth or host values.
        return additionalHeaders;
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
            // The charset is taken from the response Content-Type header, falling back to Volley's
            // default.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(mGson.fromJson(jsonString, mResponseType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are wrapped in a ParseError that keeps the original stack trace
            // for the error listener.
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
