/*
 * Holds one DefaultBrowser id that becomes PayloadContent of a DEFAULT_BROWSER_POLICY payload when
 * setPayloadContent() is called.
 */
package com.me.bmp.server.payload.defaultbrowser;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBrowserPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public DefaultBrowserPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "DEFAULT_BROWSER_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void setDefaultBrowser(Integer browserId) throws JSONException {
        // With org.json a null id removes the key rather than storing null.
        payload.put("DefaultBrowser", browserId);
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
