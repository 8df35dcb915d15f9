package com.me.bmp.server.api.common;

import javax.ws.rs.core.Response;

/**
 * Unchecked error of the REST layer; BSPExceptionMapper turns it into its HTTP status with a JSON body.
 * An error code given alone means a bad request.
 */
public class APIException extends RuntimeException {

    private final Response.Status status;
    private final String errorCode;

    public APIException(String errorCode) {
        this(errorCode, null);
    }

    public APIException(String errorCode, String[] args) {
        // With args, the message is the args joined, e.g. {"a","b"} gives "a, b". Without args,
        // the message is the error code itself.
        super(args == null || args.length == 0 ? errorCode : String.join(", ", args));
        this.status = Response.Status.BAD_REQUEST;
        this.errorCode = errorCode;
    }

    /**
     * status may be null, which the mapper answers with 500; errorCode may be null too.
     */
    public APIException(Response.Status status, String errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
