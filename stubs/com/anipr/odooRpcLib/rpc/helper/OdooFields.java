// Stand-in for the Odoo client library's OdooFields (com.anipr.odooRpcLib, served by no registry):
// the field names a search_read returns.
package com.anipr.odooRpcLib.rpc.helper;

import org.json.JSONArray;

public class OdooFields extends JSONArray {

    public void addAll(String[] names) {
        for (String name : names) {
            put(name);
        }
    }
}
