/*
 * Boxed completion flag for a request; it stays null until set.
 */
package com.dranetec.lib.data;

public class BaseSDKRequest {

    private Boolean completed;

    public Boolean isCompleted() {
        return completed;
    }

    public void setCompleted(Boolean value) {
        completed = value;
    }
}
