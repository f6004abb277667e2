/*
 * Helpers for reading org.json objects: two copy an object's top-level entries into a HashMap, and
 * the others fill a TextView from a key, treating a missing, blank or "false" value as absent.
 */
package live.com.droiddxb.imcdriver.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import live.com.droiddxb.imcdriver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Stores each value in its string form, so numbers and nested objects become text; an empty
     * object gives an empty map.
     */
    public static HashMap toHashMap(JSONObject json) throws JSONException {
        HashMap map = new HashMap();
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = json.getString(key);
            map.put(key, value);
        }
        return map;
    }


    public static void setTextOrDefault(JSONObject object, String key, TextView textView, Context context) {
        try {
            // Shows R.string.na whenever hasValue is false, for example for {"name":" "} or
            // {"name":"False"}.
            textView.setText(hasValue(object, key) ? object.optString(key) : context.getString(R.string.na));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setTextOrValue(JSONObject object, String key, TextView textView, String defaultValue) {
        try {
            if(hasValue(object, key)) textView.setText(object.optString(key));
            else textView.setText(defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean isBlank(String key) {
        try {
            // Returns true for null, empty or whitespace-only text.
            return key == null || TextUtils.isEmpty(key.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    public static boolean hasValue(JSONObject object, String key) {
        // optString gives an empty string for a missing key, so a missing key, a blank value and
        // "false" in any letter case all count as no value.
        return !JsonUtils.isBlank(object.optString(key)) && !object.optString(key).toLowerCase().equalsIgnoreCase("false");
    }
    public static HashMap<String, Object> toObjectMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // Unlike toHashMap, this keeps values as they are, so nested JSONObject and JSONArray
            // values stay objects.
            Object value = json.get(key);

            map.put(key, value);
        }
        return map;
    }
}
