// Stands in for Fast Android Networking's ANError: a failed request, with the server's code and body when it answered.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;

    public ANError(String errorDetail, int errorCode, String errorBody) {
        super(errorDetail);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /**
     * Gives the message passed in; the library gives fixed labels such as connectionError.
     */
    public String getErrorDetail() {
        return getMessage();
    }
}
