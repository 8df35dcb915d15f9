/*
 * Calls BSPExceptionMapper.toResponse directly, without a server, and checks the status and JSON
 * body for three forms of APIException. An explicit status passes through with its number as
 * error_code. The error-code form gets 400 and takes its description from the argument array. A
 * status outside the standard set comes out as 500.
 */
package com.me.bmp.server.api.common.filter;

import static org.junit.Assert.assertEquals;

import com.me.bmp.server.api.common.APIException;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.Test;

public class BSPExceptionMapperTest {

    private static JSONObject body(Response response) {
        // The mapper's entity is a JSON string, not a JSONObject, so it is cast and parsed again
        // here.
        return new JSONObject((String) response.getEntity());
    }

    @Test
    public void statusAndBodyFollowTheException() {
        BSPExceptionMapper mapper = new BSPExceptionMapper();
        Response conflict = mapper.toResponse(new APIException(Response.Status.CONFLICT, null, "Profile already published."));
        assertEquals(409, conflict.getStatus());
        assertEquals("409", body(conflict).getString("error_code"));
        assertEquals("Profile already published.", body(conflict).getString("error_description"));

        Response coded = mapper.toResponse(new APIException("CUSTOM_FIELD0002", new String[]{"Content type not Allowed for upload"}));
        assertEquals(400, coded.getStatus());
        assertEquals("CUSTOM_FIELD0002", body(coded).getString("error_code"));
        assertEquals("Content type not Allowed for upload", body(coded).getString("error_description"));

        // Response.Status.fromStatusCode returns null for a code it does not know, such as 1001,
        // so the exception carries a null status.
        Response unknown = mapper.toResponse(new APIException(Response.Status.fromStatusCode(1001), null, "failed"));
        assertEquals(500, unknown.getStatus());
    }
}
