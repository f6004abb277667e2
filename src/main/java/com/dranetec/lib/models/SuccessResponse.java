package com.dranetec.lib.models;

/**
 * Success response class. Holds the object the call produced, which may be null.
 */
public class SuccessResponse {

    private Object responseObject;

    public SuccessResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }
}
