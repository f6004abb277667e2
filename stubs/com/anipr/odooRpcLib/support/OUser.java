// Stand-in for the Odoo client library's OUser (com.anipr.odooRpcLib, served by no registry): the
// user a log-in gave.
package com.anipr.odooRpcLib.support;

public class OUser {

    private final int userId;
    private final String login;

    public OUser(int userId, String login) {
        this.userId = userId;
        this.login = login;
    }

    /** The server's user id; 0 when the log-in was refused. */
    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "OUser{uid=" + userId + ", login=" + login + "}";
    }
}
