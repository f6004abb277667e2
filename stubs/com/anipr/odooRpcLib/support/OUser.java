// Stand-in for the Odoo client library's OUser (com.anipr.odooRpcLib, served by no registry): the
// user a log-in gave.
package com.anipr.odooRpcLib.support;

public class OUser {

    private final int userId;

    public OUser(int userId) {
        this.userId = userId;
    }

    /** The server's user id; 0 when the log-in was refused. */
    public int getUserId() {
        return userId;
    }
}
