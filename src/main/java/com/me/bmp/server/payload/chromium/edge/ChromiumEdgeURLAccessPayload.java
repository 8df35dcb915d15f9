/*
 * Collects Edge URL allow and block lists as Long ids stored as text; they reach the payload JSON
 * only when setPayloadContent() is called.
 */
package com.me.bmp.server.payload.chromium.edge;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromiumEdgeURLAccessPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromiumEdgeURLAccessPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROMIUM_EDGE_URL_ACCESS_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void setWhitelistedUrls(Long value) throws JSONException {
        // Any value except -1 also blocks everything with "*"; the value is unboxed, so it must
        // not be null.
        payload.put("URLAllowlist", String.valueOf(value));
        if (value != -1) {
            payload.put("URLBlocklist", "*");
        }
    }

    public void setBlacklistedUrls(Long value) throws JSONException {
        // Called after setWhitelistedUrls, a value other than -1 overwrites the "*", so call order
        // decides the stored block list.
        if (value != -1) {
            payload.put("URLBlocklist", String.valueOf(value));
        }
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
