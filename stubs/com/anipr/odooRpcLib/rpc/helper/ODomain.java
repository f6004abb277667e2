// Stand-in for the Odoo client library's ODomain (com.anipr.odooRpcLib, served by no registry):
// a search domain, its terms joined by AND.
package com.anipr.odooRpcLib.rpc.helper;

import org.json.JSONArray;

public class ODomain extends JSONArray {

    public void add(String field, String operator, Object value) {
        put(new JSONArray().put(field).put(operator).put(value));
    }
}
