/*
 * Collects Application Guard settings in one JSONObject and passes it to CommonPayload when
 * setPayloadContent runs. The setters can be called in any order, and a repeated call overwrites
 * the earlier value under the same key.
 */
package com.me.bmp.server.payload.webisolation.applicationgaurd;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DefenderAppGaurdPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public DefenderAppGaurdPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion,"DEFENDER_APPLICATION_GAURD_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    public void setIPRange(String value) throws JSONException {
        this.payload.put("PrivateNetworkRange",value);
    }

    /**
     * The value is stored as given, without conversion to a string.
     */
    public void setEnterpriseDomains(Object value) throws JSONException {
        this.payload.put("EnterpriseDomains",value);
    }

    /**
     * String.valueOf turns a null Integer into the text null instead of throwing.
     */
    public void setAllowDataPersistenceBetweenSessions(Integer value) throws JSONException{
        this.payload.put("AllowDataPersistenceBetweenSessions",String.valueOf(value));
    }
    public void setPreventEmbeddedNonEnterpriseContentInEnterpriseDomain(Integer value) throws JSONException{
        this.payload.put("PreventEmbeddedNonEnterpriseContentInEnterpriseDomain",String.valueOf(value));
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

    /**
     * Writes the same value under two keys, so both settings always carry the same value.
     */
    public void setAppGuard(Integer value) throws JSONException {
        this.payload.put("AppHVSI_AllowAppHVSIConfig",String.valueOf(value));
        this.payload.put("AppHVSI_AllowApp",String.valueOf(value));
    }
}
