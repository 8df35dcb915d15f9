/*
 * Builds a macOS profile payload for org.mozilla.firefox with enterprise policies enabled. It is
 * held in an inner IOSPayload whose dictionary each setter writes into, and getPayloadArray
 * returns that inner payload as a one-element array.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.IOSPayload;

import org.json.JSONException;

public class MacFirefoxSignInPayload extends IOSPayload {

	IOSPayload payload = null;
	
	public MacFirefoxSignInPayload(int payloadVersion, String payloadOrganization,
			String payloadIdentifier, String payloadDisplayName) {
		payload = new IOSPayload(payloadVersion,"org.mozilla.firefox", payloadOrganization, payloadIdentifier,
				payloadDisplayName);
		payload.getPayloadDict().put("EnterprisePoliciesEnabled",  true);
	}
	
	public void setBlockAboutProfiles(final Integer value) throws JSONException {
		// Only exactly 1 maps to true; 0, -1 or any other number gives false, and a null Integer
		// throws on unboxing.
		boolean val = false;
		if(value==1) {
			val=true;
		}
		payload.getPayloadDict().put("BlockAboutProfiles", val);
	}
	
	public void setDisableFirefoxAccounts(final Integer value) throws JSONException {
		boolean val = false;
		if(value==1) {
			val=true;
		}
		payload.getPayloadDict().put("DisableFirefoxAccounts", val);
	}
	
	public void setDownloadDirectory(final String value) throws JSONException {
		payload.getPayloadDict().put("DownloadDirectory", value);
	}
	
	/**
	 * The value is stored under AllowedDomainsForApps as given, with no check for null or empty.
	 */
	public void setConsumerAccount(final String value){
		payload.getPayloadDict().put("AllowedDomainsForApps", value);
	}
	
	@Override
	public IOSPayload[] getPayloadArray(){
		return new IOSPayload[]{payload};
	}
}
