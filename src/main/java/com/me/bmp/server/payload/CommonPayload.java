/*
 * Builds a payload as one JSON object: the four-argument constructor sets the header keys,
 * setPayloadUUID and setPayloadContent add keys, and toString serialises the result. Subclasses
 * keep their own settings object and override the no-argument setPayloadContent to place it under
 * PayloadContent; the base version puts an empty object.
 */
package com.me.bmp.server.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload as JSON: the Payload* header keys and, under PayloadContent, the settings a
 * subclass collects.
 */
public class CommonPayload {

    private final JSONObject payloadJSON = new JSONObject();

    public CommonPayload() {
    }

    public CommonPayload(String payloadVersion, String payloadType, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        payloadJSON.put("PayloadVersion", payloadVersion);
        payloadJSON.put("PayloadType", payloadType);
        payloadJSON.put("PayloadIdentifier", payloadIdentifier);
        payloadJSON.put("PayloadDisplayName", payloadDisplayName);
    }

    /**
     * Returns the live object itself, so changes made through it appear in toString.
     */
    public JSONObject getPayloadJSON() {
        return payloadJSON;
    }

    /**
     * Replaces any PayloadContent set earlier.
     */
    public void setPayloadContent(JSONObject content) throws JSONException {
        payloadJSON.put("PayloadContent", content);
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(new JSONObject());
    }

    /**
     * PayloadUUID holds the numeric config data item id rather than a UUID string; with org.json a
     * null id removes the key.
     */
    public void setPayloadUUID(Long configDataItemId) throws JSONException {
        payloadJSON.put("PayloadUUID", configDataItemId);
    }

    @Override
    public String toString() {
        return payloadJSON.toString();
    }
}
