/*
 * Maps each DraneTecNetworkRequest to a Volley request by its method code and adds it to an
 * uncached queue with one network dispatcher. Beneath BasicNetwork, Stack rewrites each URL before
 * connecting and swaps a PATCH for a POST wrapper built from the original's headers, body and
 * content type. cancel drops requests by the tag that execute copied over.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dranetec.hyperlog.HyperLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * NetworkManager over Volley. Requests are sent one at a time in the order given, so events
 * posted before a pending-actions check reach the server first. The API host
 * "https://api.dranetec.com" is replaced here, where requests are sent, by the system property
 * dranetec.api.url when it is set. PATCH goes out as POST with X-HTTP-Method-Override: PATCH.
 * An S3 upload goes out as its text body; a method with no sender here (multipart) reaches the
 * error listener.
 */
public class NetworkManagerImpl implements NetworkManager {

    private static final String TAG = "NetworkManagerImpl";
    private static final String API_HOST = "https://api.dranetec.com";

    private final RequestQueue requestQueue;

    public NetworkManagerImpl() {
        // A pool size of 1 is what keeps requests in order, and start must run before anything
        // added to the queue is dispatched.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new Stack()), 1);
        requestQueue.start();
    }

    @Override
    public void execute(Context context, final DraneTecNetworkRequest<?> request) {
        Request<?> volleyRequest = toVolleyRequest(context, request);
        // Null means the code has no sender here; the error listener is then called directly from
        // execute, with no network attempt.
        if (volleyRequest == null) {
            HyperLog.e(TAG, "execute: unsupported method " + request.getMethod() + " for " + request.getUrl());
            if (request.getErrorListener() != null)
                request.getErrorListener().onErrorResponse(new VolleyError("Unsupported request method " + request.getMethod()));
            return;
        }
        // Volley's cancelAll compares tags with ==, so cancel must receive the same tag object set
        // here.
        volleyRequest.setTag(request.getTag());
        volleyRequest.setShouldCache(false);
        requestQueue.add(volleyRequest);
    }

    private <T> Request<T> toVolleyRequest(Context context, final DraneTecNetworkRequest<T> request) {
        // These wrappers let a request with null listeners still run; its result or error is then
        // dropped.
        Response.Listener<T> listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (request.getListener() != null)
                    request.getListener().onResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (request.getErrorListener() != null)
                    request.getErrorListener().onErrorResponse(error);
            }
        };
        // POST, PATCH and code 9 cast the request to DraneTecPostRequest, DraneTecPatchRequest and
        // DraneTecS3UploadPostRequest to read its body, so a request with each of these codes must
        // be built with the matching class.
        switch (request.getMethod()) {
            case Request.Method.GET:
                return new HTTPRequest<>(Request.Method.GET, request.getUrl(), null, context,
                        request.getResponseType(), listener, errorListener);
            case Request.Method.POST:
                return new HTTPRequest<>(Request.Method.POST, request.getUrl(),
                        ((DraneTecPostRequest<T>) request).getRequestBody(), context,
                        request.getResponseType(), listener, errorListener);
            case Request.Method.PATCH:
                // PATCH keeps its own request type here; Stack swaps it out only when sending.
                return new HTTPPatchRequest<>(request.getUrl(),
                        ((DraneTecPatchRequest<T>) request).getRequestBody(), context,
                        request.getResponseType(), listener, errorListener);
            case 9 /* S3 upload */:
                DraneTecS3UploadPostRequest<T> upload = (DraneTecS3UploadPostRequest<T>) request;
                // The body becomes text through toString, then UTF-8 bytes; a null body is passed
                // on as null.
                return new HTTPS3UploadPostRequest<>(request.getUrl(), upload.getAdditionalHeaders(),
                        upload.getRequestBody() == null ? null : upload.getRequestBody().toString().getBytes(StandardCharsets.UTF_8),
                        upload.getFilename(), upload.getOauth(), upload.getHost(), context,
                        request.getResponseType(), listener, errorListener);
            default:
                // Any other code, such as 8 for multipart, is reported by execute.
                return null;
        }
    }

    @Override
    public void cancel(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * HttpURLConnection with the API host rewritten, and PATCH sent as an overridden POST.
     */
    private static class Stack extends HurlStack {

        Stack() {
            super(new UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Read on each request, so a change to the property applies at once; a URL of
                    // API_HOST followed by /v1/users becomes the property value followed by
                    // /v1/users, and URLs on other hosts pass unchanged.
                    String apiUrl = System.getProperty("dranetec.api.url");
                    if (apiUrl != null && originalUrl.startsWith(API_HOST))
                        return apiUrl + originalUrl.substring(API_HOST.length());
                    return originalUrl;
                }
            });
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // Only the sending is swapped: the network dispatcher still parses the response with
            // the original request.
            if (request.getMethod() == Request.Method.PATCH)
                request = new MethodOverride(request);
            return super.executeRequest(request, additionalHeaders);
        }
    }

    private static class MethodOverride extends Request<Object> {
        private final Request<?> request;

        MethodOverride(Request<?> request) {
            // The retry policy is copied because HurlStack takes the connection timeout from it.
            super(Method.POST, request.getUrl(), null);
            this.request = request;
            setRetryPolicy(request.getRetryPolicy());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Copying first leaves the original request's header map untouched.
            Map<String, String> headers = new HashMap<>(request.getHeaders());
            headers.put("X-HTTP-Method-Override", "PATCH");
            return headers;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return request.getBody();
        }

        @Override
        public String getBodyContentType() {
            return request.getBodyContentType();
        }

        /**
         * HurlStack uses this wrapper only to send, and parsing and delivery stay with the
         * original request, so these two are left empty.
         */
        @Override
        protected Response<Object> parseNetworkResponse(com.android.volley.NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(Object response) {
        }
    }
}
