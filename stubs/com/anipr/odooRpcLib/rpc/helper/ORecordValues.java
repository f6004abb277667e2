// Stand-in for the Odoo client library's ORecordValues (com.anipr.odooRpcLib, served by no
// registry): the field values of a create or write.
package com.anipr.odooRpcLib.rpc.helper;

import java.util.HashMap;
import java.util.Map;

public class ORecordValues extends HashMap<String, Object> {

    public void addAll(Map<String, ?> values) {
        putAll(values);
    }
}
