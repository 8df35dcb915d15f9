/*
 * Collects Internet Explorer add-on settings as string-valued entries in one JSON object, which
 * setPayloadContent passes to the CommonPayload base. Each setter stores the integer as its
 * decimal text, so 1 becomes "1". A null Integer becomes "null" through String.valueOf(Object).
 * Setting the same key again overwrites the earlier value.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IEAddOnPayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public IEAddOnPayload(final String payloadVersion, final String payloadIdentifier, final String payloadDisplayName)
			throws JSONException {
		super(payloadVersion, "IE_ADDON_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}
	
	public void setNoExtensionManagement(final Integer value) throws JSONException {
		payload.put("NoExtensionManagement", String.valueOf(value));
	}
	
	public void setIgnoreFrameApproval(final Integer value) throws JSONException {
		payload.put("IgnoreFrameApprovalCheck", String.valueOf(value));
	}
	
	public void setRestrictActiveXInstall(final Integer value) throws JSONException {
		// One value is written under three keys, one for each backslash-separated entry
		// ((Reserved), explorer.exe, iexplore.exe), so all three always hold the same text.
		payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\(Reserved)", String.valueOf(value));
		payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\explorer.exe", String.valueOf(value));
		payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\iexplore.exe", String.valueOf(value));
	}
	
	public void setVersionCheckEnabled(final Integer value) throws JSONException {
		payload.put("VersionCheckEnabled", String.valueOf(value));
	}
	
	public void setRunThisTimeEnabled(final Integer value) throws JSONException {
		payload.put("RunThisTimeEnabled", String.valueOf(value));
	}
	
	public void setEnableBrowserExtensions(final Integer value) throws JSONException {
		// This key contains spaces and is sent exactly as written.
		payload.put("Enable Browser Extensions", String.valueOf(value));
	}
	
	public void setDisableToolbars(final Integer value) throws JSONException {
		payload.put("DisableToolbars", String.valueOf(value));
	}
	
	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
	
}
