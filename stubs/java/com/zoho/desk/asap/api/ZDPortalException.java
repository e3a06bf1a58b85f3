/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalException (com.zoho.desk.asap.api): an error code with its message,
 * handed to a ZDPortalCallback's onException.
 */
package com.zoho.desk.asap.api;

public class ZDPortalException extends Exception {
    private final int errorCode;
    private final String errorMsg;

    public ZDPortalException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
