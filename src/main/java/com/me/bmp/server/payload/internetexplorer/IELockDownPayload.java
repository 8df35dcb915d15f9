/*
 * Gathers Internet Explorer lockdown settings as string entries in one JSON object, which
 * setPayloadContent passes to the CommonPayload base. These cover the option tabs, printing,
 * private browsing, bars, proxy and menu visibility. Each setter writes the integer's decimal text
 * under a fixed key and overwrites any earlier value for that key, so repeated calls keep only the
 * last. setAlwaysShowMenus writes three keys at once and is the only setter whose stored values
 * can differ from its input.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IELockDownPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public IELockDownPayload(final String payloadVersion, final String payloadIdentifier, final String payloadDisplayName)
            throws JSONException {
        super(payloadVersion, "IE_LOCKDOWN_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    public void setGeneralTab(final Integer value) throws JSONException {
        // String.valueOf turns 1 into "1" and a null Integer into "null" rather than failing.
        payload.put("GeneralTab", String.valueOf(value));
    }

    public void setSecurityTab(final Integer value) throws JSONException {
        payload.put("SecurityTab", String.valueOf(value));
    }

    public void setContentTab(final Integer value) throws JSONException {
        payload.put("ContentTab", String.valueOf(value));
    }

    public void setConnectionsTab(final Integer value) throws JSONException {
        payload.put("ConnectionsTab", String.valueOf(value));
    }

    public void setProgramsTab(final Integer value) throws JSONException {
        payload.put("ProgramsTab", String.valueOf(value));
    }

    public void setPrivacyTab(final Integer value) throws JSONException {
        payload.put("PrivacyTab", String.valueOf(value));
    }

    public void setAdvancedTab(final Integer value) throws JSONException {
        payload.put("AdvancedTab", String.valueOf(value));
    }

    public void setNoPrinting(final Integer value) throws JSONException {
        payload.put("NoPrinting", String.valueOf(value));
    }

    public void setDisableRIED(final Integer value) throws JSONException {
        payload.put("DisableRIED", String.valueOf(value));
    }

    public void setDisabled(final Integer value) throws JSONException {
        payload.put("Disabled", String.valueOf(value));
    }

    public void setEnableInPrivateBrowsing(final Integer value) throws JSONException {
        payload.put("EnableInPrivateBrowsing", String.valueOf(value));
    }

    public void setCommandBarEnabled(final Integer value) throws JSONException {
        payload.put("CommandBarEnabled", String.valueOf(value));
    }

    public void setStatusBarWeb(final Integer value) throws JSONException {
        payload.put("StatusBarWeb", String.valueOf(value));
    }

    public void setLocked(final Integer value) throws JSONException {
        payload.put("Locked", String.valueOf(value));
    }

    public void setProxy(final Integer value) throws JSONException {
        payload.put("Proxy", String.valueOf(value));
    }

    public void setAutoconfig(final Integer value) throws JSONException {
        payload.put("Autoconfig", String.valueOf(value));
    }

    public void setConnectionSettings(final Integer value) throws JSONException {
        // The key "Connection Settings" contains a space and must match exactly.
        payload.put("Connection Settings", String.valueOf(value));
    }

    public void setAlwaysShowMenus(final Integer value) throws JSONException {
        payload.put("AlwaysShowMenus", String.valueOf(value));

        // Menu value 0 forces NoNavBar and NoCommandBar to 1, while any other value is copied. For
        // example, 1 gives 1,1,1; 0 gives AlwaysShowMenus 0 with both bars at 1; and -1 gives -1
        // for all three.
        Integer tempValue = value;
        if (value == 0) {
            tempValue = 1;
        }
        payload.put("NoNavBar", String.valueOf(tempValue));
        payload.put("NoCommandBar", String.valueOf(tempValue));

    }

    @Override
    public void setPayloadContent() throws JSONException {

        setPayloadContent(payload);
    }

}
