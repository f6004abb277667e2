// Stand-in for the Odoo client library's OdooResult (com.anipr.odooRpcLib, served by no registry):
// a server reply as a map; nested objects are maps, lists are lists.
package com.anipr.odooRpcLib.rpc.helper.utils.gson;

import java.util.HashMap;
import java.util.List;

public class OdooResult extends HashMap<String, Object> {

    /** The list under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getArray(String key) {
        Object value = get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    /** The number under key, or null when there is none. */
    public Integer getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /** The value under key as text (false reads "false"), or null when there is none. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean has(String key) {
        return containsKey(key);
    }
}
