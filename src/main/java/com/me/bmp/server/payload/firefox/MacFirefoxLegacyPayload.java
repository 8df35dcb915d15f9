/*
 * Builds one macOS profile payload for the org.mozilla.firefox domain, with
 * EnterprisePoliciesEnabled set to true at construction. getPayloadArray returns only the inner
 * instance, so settings from setSSLVersionMin show up only through that array.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.IOSPayload;

import org.json.JSONException;

public class MacFirefoxLegacyPayload extends IOSPayload {
	
	IOSPayload payload = null;
	
	public MacFirefoxLegacyPayload(int payloadVersion, String payloadOrganization,
			String payloadIdentifier, String payloadDisplayName) {
		
		/*A separate instance is used because this class extends IOSPayload,
		 * not CommonPayload */
		
		payload = new IOSPayload(payloadVersion, "org.mozilla.firefox", payloadOrganization, payloadIdentifier,
				payloadDisplayName);
		payload.getPayloadDict().put("EnterprisePoliciesEnabled",  true);
	}
	
	public void setSSLVersionMin(final String value) throws JSONException {
		// Empty strings are skipped, so no blank SSLVersionMin entry is written.
		if(!value.isEmpty()) {
			payload.getPayloadDict().put("SSLVersionMin", value);
		}		
	}
	
	public IOSPayload[] getPayloadArray(){
		return new IOSPayload[]{payload};
	}
}
