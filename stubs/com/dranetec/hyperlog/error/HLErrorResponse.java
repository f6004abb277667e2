// Stand-in for the library maker's logging library (com.dranetec.hyperlog): why a log push failed.
package com.dranetec.hyperlog.error;

public class HLErrorResponse {

    private final int errorCode;
    private final String errorMessage;

    public HLErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
