/*
 * Sends one HTTP request through HttpURLConnection, synchronously on the caller's thread, and
 * reports the result to the two listeners passed in. invokeHttpRequest drives the flow:
 * createHttpConnection opens the connection and applies method and headers, the optional body is
 * written, then executeHttpRequest reads the reply as text and disconnects. A failure usually
 * reaches the caller twice: first as a VolleyError sent to the error listener, then as a thrown
 * RuntimeException, so callers must handle both.
 */
package com.dranetec.lib.internal.common.network;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("WeakerAccess")
public class HttpUtilsForS3<T> {

    private final HTNetworkResponse.Listener<String> mListener;
    private final HTNetworkResponse.ErrorListener errorListener;

    public HttpUtilsForS3(HTNetworkResponse.Listener<String> listener, HTNetworkResponse.ErrorListener errorListener) {
        mListener = listener;
        this.errorListener = errorListener;
    }

    private byte[] gzip(byte[] content) {
        GZIPOutputStream zos = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(os);
            zos.write(content);
            zos.flush();
            zos.close();
            return os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * The returned connection has not connected yet; that happens when invokeHttpRequest asks for
     * the output stream or executeHttpRequest asks for the input stream. A null header map sets no
     * headers.
     */
    public HttpURLConnection createHttpConnection(URL url, String method, Map<String, String> headers) {
        try {
            //Create connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod(method);
            if (headers != null) {
                Set<String> keys = headers.keySet();
                System.out.println("--------- Request headers ---------");
                for (String key : keys) {
                    // Only header names are printed, values may hold credentials
                    System.out.println(key);
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);
            return connection;
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
            // Throwing after notifying means invokeHttpRequest stops here, and the caller sees the
            // same failure a second time as an exception.
            throw new RuntimeException("Cannot create connection. " + e.getMessage(), e);
        }
    }

    public String executeHttpRequest(HttpURLConnection connection) {
        try {

            InputStream in = null;
            // HttpURLConnection throws IOException from getInputStream when the status is an
            // error, so the error stream is tried next so that the server's error body can still
            // be read and returned. In that case the error listener is told, yet the body is still
            // returned, and invokeHttpRequest then also hands it to the success listener.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
                // With no error body either, the original exception is rethrown to the outer
                // catch, which notifies and throws once.
                if (in == null) {
                    throw e;
                }
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();

            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line ending becomes a carriage return, so a body "a\nb" comes back as
                // "a\rb\r".
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
            throw new RuntimeException("Request failed. " + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, so the connection is always released once this
            // method returns or throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void invokeHttpRequest(URL url, String method, Map<String, String> headers, String requestBody) {

        HttpURLConnection connection = createHttpConnection(url, method, headers);

        if (requestBody != null) {
            try {
                // Asking for the output stream is what opens the connection and sends the headers.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // writeBytes sends only the low eight bits of each char, so 'é' (U+00E9) goes out
                // as the single byte 0xE9.
                wr.writeBytes(requestBody);
                wr.flush();
                wr.close();
            } catch (Exception e) {
                // Disconnects here because executeHttpRequest, which otherwise does it, is never
                // reached on this path.
                connection.disconnect();
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError(e));
                }
                throw new RuntimeException("Request failed. " + e.getMessage(), e);
            }
        }
        String response = executeHttpRequest(connection);
        // Also reached when the server answered with an error status but sent a body.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
