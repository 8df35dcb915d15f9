/*
 * Maps REST-layer exceptions to JSON error responses and fills in defaults for the parts the
 * exception lacks.
 */
package com.me.bmp.server.api.common.filter;

import com.me.bmp.server.api.common.APIException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;

/**
 * An APIException becomes its HTTP status (500 when it has none) with {error_code, error_description}.
 */
@Provider
public class BSPExceptionMapper implements ExceptionMapper<APIException> {

    @Override
    public Response toResponse(APIException exception) {
        Response.Status status = exception.getStatus() == null ? Response.Status.INTERNAL_SERVER_ERROR : exception.getStatus();
        JSONObject body = new JSONObject();
        // Without an error code the numeric status is used: METrackController's
        // APIException(BAD_REQUEST, null, message) yields error_code "400".
        body.put("error_code", exception.getErrorCode() == null ? String.valueOf(status.getStatusCode()) : exception.getErrorCode());
        // For the one-argument constructor the message is the error code itself; with args it is
        // the args joined by ", ".
        body.put("error_description", exception.getMessage());
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(body.toString()).build();
    }
}
