// Stand-in for the Odoo client library (com.anipr.odooRpcLib, served by no registry): the calls the
// app makes, as Odoo's JSON-RPC over HTTP (/web/session/authenticate, /web/dataset/call_kw) with
// HttpURLConnection and org.json. The session cookie of the log-in goes with every later call.
package com.anipr.odooRpcLib.rpc;

import android.content.Context;
import android.util.Log;

import com.anipr.odooRpcLib.rpc.helper.OArguments;
import com.anipr.odooRpcLib.rpc.helper.ODomain;
import com.anipr.odooRpcLib.rpc.helper.ORecordValues;
import com.anipr.odooRpcLib.rpc.helper.OdooFields;
import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;
import com.anipr.odooRpcLib.support.OUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Odoo {

    private static final String TAG = "Odoo";

    private final String baseUrl;
    private volatile String sessionCookie;
    private int requestId;

    private Odoo(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static Odoo createInstance(Context context, String baseUrl) {
        return new Odoo(baseUrl);
    }

    /**
     * Logs in to database db. A refused log-in gives a user id of 0; a server error or no answer
     * throws.
     */
    public OUser authenticate(String login, String password, String db) throws IOException, JSONException {
        JSONObject params = new JSONObject().put("db", db).put("login", login).put("password", password);
        JSONObject info = (JSONObject) post("web/session/authenticate", params);
        return new OUser(info.optInt("uid"));
    }

    /** Gives {"records": [...]}, or null when the call fails. A limit of 0 means none. */
    public OdooResult searchRead(String model, OdooFields fields, ODomain domain, int offset, int limit,
                                 String sort) {
        try {
            JSONObject kwargs = new JSONObject()
                    .put("domain", domain == null ? new JSONArray() : domain)
                    .put("fields", fields == null ? new JSONArray() : fields)
                    .put("offset", offset).put("limit", limit).put("order", sort);
            return result("records", callKw(model, "search_read", new JSONArray(), kwargs));
        } catch (Exception e) {
            return failed(model, "search_read", e);
        }
    }

    /** Gives {"result": new id}, or null when the call fails. */
    public OdooResult createRecord(String model, ORecordValues values) {
        try {
            return result("result", callKw(model, "create", new JSONArray().put(new JSONObject(values)), null));
        } catch (Exception e) {
            return failed(model, "create", e);
        }
    }

    /** Gives {"result": the server's answer}, or null when the call fails. */
    public OdooResult updateRecord(String model, ORecordValues values, int id) {
        try {
            JSONArray args = new JSONArray().put(new JSONArray().put(id)).put(new JSONObject(values));
            return result("result", callKw(model, "write", args, null));
        } catch (Exception e) {
            return failed(model, "write", e);
        }
    }

    /**
     * Calls a model method. A dict answer gives its keys at the top level, any other answer sits
     * under "result"; null when the call fails.
     */
    @SuppressWarnings("unchecked")
    public OdooResult callMethod(String model, String method, OArguments args, HashMap<String, Object> kwargs) {
        try {
            Object answer = callKw(model, method, args == null ? new JSONArray() : args,
                    kwargs == null ? null : new JSONObject(kwargs));
            if (answer instanceof JSONObject) {
                OdooResult result = new OdooResult();
                result.putAll((Map<String, Object>) plain(answer));
                return result;
            }
            return result("result", answer);
        } catch (Exception e) {
            return failed(model, method, e);
        }
    }

    private Object callKw(String model, String method, JSONArray args, JSONObject kwargs)
            throws IOException, JSONException {
        JSONObject params = new JSONObject().put("model", model).put("method", method).put("args", args)
                .put("kwargs", kwargs == null ? new JSONObject() : kwargs);
        return post("web/dataset/call_kw/" + model + "/" + method, params);
    }

    /** Posts one JSON-RPC call and gives its result; an error answer throws. */
    private Object post(String path, JSONObject params) throws IOException, JSONException {
        JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("method", "call")
                .put("params", params).put("id", ++requestId);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (sessionCookie != null) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes("UTF-8"));
            }
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                sessionCookie = cookie.split(";")[0];
            }
            JSONObject reply = new JSONObject(read(connection.getInputStream()));
            JSONObject error = reply.optJSONObject("error");
            if (error != null) {
                JSONObject data = error.optJSONObject("data");
                throw new IOException(error.optString("message") + (data == null ? "" : ": " + data.optString("message")));
            }
            return reply.opt("result");
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static OdooResult result(String key, Object answer) {
        OdooResult result = new OdooResult();
        result.put(key, plain(answer));
        return result;
    }

    private static OdooResult failed(String model, String method, Exception e) {
        Log.e(TAG, model + "." + method + " failed: " + e);
        return null;
    }

    /** JSON objects become maps and arrays lists, so that new JSONObject(result) wraps them back. */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
