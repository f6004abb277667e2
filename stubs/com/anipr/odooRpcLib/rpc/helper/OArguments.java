// Stand-in for the Odoo client library's OArguments (com.anipr.odooRpcLib, served by no registry):
// the positional arguments of a model method call.
package com.anipr.odooRpcLib.rpc.helper;

import org.json.JSONArray;

public class OArguments extends JSONArray {

    public void add(Object argument) {
        put(argument);
    }
}
