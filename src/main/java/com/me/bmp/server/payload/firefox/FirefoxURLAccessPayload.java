/*
 * Builds a Firefox URL access policy as string entries in one JSON object. setPayloadContent
 * passes that object to the CommonPayload base.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxURLAccessPayload extends CommonPayload {

	JSONObject payload = new JSONObject();
	
	public FirefoxURLAccessPayload(final String payloadVersion, final String payloadIdentifier,
			final String payloadDisplayName) throws JSONException {
		super(payloadVersion, "FIREFOX_URL_ACCESS_POLICY", payloadIdentifier, payloadDisplayName);
		
	}
	
	public void setWhitelistedUrls(final Long value) throws JSONException {
		payload.put("FFUrlWhiteList", String.valueOf(value));
		// Any whitelist value other than -1 also writes a blanket "*" blacklist. A later
		// setBlacklistedUrls call with a value other than -1 replaces it, so call order decides
		// the result.
		if(value != -1)	{
			payload.put("FFUrlBlacklist", "*");
		}
	}
	
	public void setBlacklistedUrls(final Long value) throws JSONException {
		// -1 keeps whatever blacklist is already present, for example the "*" written by
		// setWhitelistedUrls.
		if(value!=-1) {
			payload.put("FFUrlBlacklist", String.valueOf(value));
		}
	}
	
	
	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
