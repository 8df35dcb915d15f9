/* Stands in for the host: the host's checked exception carrying an error code. */
package com.me.devicemanagement.framework.server.exception;

public class SyMException extends Exception {
    private final int errorCode;

    public SyMException(int errorCode, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
