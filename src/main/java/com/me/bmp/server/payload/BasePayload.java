/*
 * Fills the shared payload JSON with the standard header fields every typed payload carries.
 */
package com.me.bmp.server.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayload extends CommonPayload {


	BasePayload(int payloadversion, String payloadtype, String payloadidentifier, String payloaddisplayname) throws JSONException {
		// A fresh random UUID is created per instance, so two payloads built with identical
		// arguments still differ in PayloadUUID.
		String payloadUUID = UUID.randomUUID().toString();
		JSONObject payload = getPayloadJSON();
		payload.put("PayloadVersion", payloadversion);
		payload.put("PayloadUUID", payloadUUID);
		payload.put("PayloadType", payloadtype);
		payload.put("PayloadIdentifier", payloadidentifier);
		payload.put("PayloadDisplayName", payloaddisplayname);
	}
}
