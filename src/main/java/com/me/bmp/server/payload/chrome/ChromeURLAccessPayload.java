/*
 * Collects Chrome URL access lists, given as Long ids stored as text, in a separate object; they
 * reach the payload JSON only when setPayloadContent() is called.
 */
package com.me.bmp.server.payload.chrome;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeURLAccessPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeURLAccessPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_URL_ACCESS_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Any value except -1 also sets the blacklist to "*", blocking everything not whitelisted; the
     * value must be non-null, since the comparison unboxes it.
     */
    public void setWhitelistedUrls(Long value) throws JSONException {
        payload.put("URLWhitelist", String.valueOf(value));
        if (value != -1) {
            payload.put("URLBlacklist", "*");
        }
    }

    /**
     * Called after setWhitelistedUrls, a value other than -1 replaces the "*", so call order
     * decides the stored blacklist.
     */
    public void setBlacklistedUrls(Long value) throws JSONException {
        if (value != -1) {
            payload.put("URLBlacklist", String.valueOf(value));
        }
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
