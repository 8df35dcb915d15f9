/*
 * Collects Edge proxy settings in a separate object that becomes PayloadContent of a
 * CHROMIUM_EDGE_PROXY_POLICY payload only when setPayloadContent() is called. Each setter
 * overwrites its key, and settings never set are absent.
 */
package com.me.bmp.server.payload.chromium.edge;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromiumEdgeProxyPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromiumEdgeProxyPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROMIUM_EDGE_PROXY_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void setProxyBypassList(Long value) throws JSONException {
        // The Long is stored as text, so 42 becomes "42" and a null becomes the string "null".
        payload.put("ProxyBypassList", String.valueOf(value));
    }

    public void setProxyMode(String value) throws JSONException {
        // With org.json a null value removes the key; the same holds for the other string setters.
        payload.put("ProxyMode", value);
    }

    public void setProxyPacUrl(String value) throws JSONException {
        payload.put("ProxyPacUrl", value);
    }

    public void setProxyServer(String value) throws JSONException {
        payload.put("ProxyServer", value);
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
