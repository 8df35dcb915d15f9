/*
 * Collects legacy Firefox policy settings as entries in one JSON object. setPayloadContent hands
 * that object to the CommonPayload base through its setPayloadContent(JSONObject) overload.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxLegacyPayload extends CommonPayload {

	JSONObject payload = new JSONObject();
	
	public FirefoxLegacyPayload(final String payloadVersion, final String payloadIdentifier,
			final String payloadDisplayName) throws JSONException {
		super(payloadVersion, "FIREFOX_LEGACY_POLICY", payloadIdentifier, payloadDisplayName);
		
	}
	
	public void setSSLVersionMin(final String value) throws JSONException {
		// An empty string leaves FFSSLVersionMin unset instead of storing a blank value.
		if(!value.isEmpty()) {
			payload.put("FFSSLVersionMin", value);
		}		
	}
	
	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
