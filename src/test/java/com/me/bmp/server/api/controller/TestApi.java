/*
 * Helpers for calling controllers directly: body gives a request body in the Map form Jersey
 * passes, and assertStatus runs a call that must be refused with an APIException of a given
 * status.
 */
package com.me.bmp.server.api.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.me.bmp.server.api.common.APIException;

import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/** A controller call's JSON body, and its refusal as the APIException Jersey would map. */
public class TestApi {

    /**
     * Lets tests pass lambdas that throw checked exceptions.
     */
    public interface Call {
        Object run() throws Exception;
    }

    public static Map<String, Object> body(String json) {
        // toMap turns nested objects into Maps and arrays into Lists.
        return new JSONObject(json).toMap();
    }

    public static void assertStatus(Response.Status status, Call call) throws Exception {
        try {
            call.run();
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // returns normally fails the test. Other exceptions propagate unchanged.
            fail("expected " + status);
        } catch (APIException ex) {
            assertEquals(status, ex.getStatus());
        }
    }
}
