/*
 * Collects Internet Explorer security, certificate, update, signature and connection settings as
 * string entries in one JSON object, which setPayloadContent passes to the CommonPayload base.
 * Most setters store the integer as decimal text under one fixed key. A few fan one value out to
 * several keys, and setCheckExeSignatures alone converts 0 and 1 to words. A later call for the
 * same key overwrites the earlier one.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IESecurityPayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public IESecurityPayload(final String payloadVersion, final String payloadIdentifier,
			final String payloadDisplayName) throws JSONException {
		super(payloadVersion, "IE_SECURITY_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}

	public void setPreventOverride(final Integer value) throws JSONException {
		payload.put("PreventOverride", String.valueOf(value));
	}

	public void setEnabled(final Integer value) throws JSONException {
		// One value fills three keys: the backslash-separated PhishingFilter\Enabled entry and the
		// EnabledV8 and EnabledV9 entries.
		payload.put("PhishingFilter\\Enabled", String.valueOf(value));
		payload.put("EnabledV8", String.valueOf(value));
		payload.put("EnabledV9", String.valueOf(value));
	}

	public void setEnableAutoUpgrade(final Integer value) throws JSONException {
		payload.put("EnableAutoUpgrade", String.valueOf(value));
	}

	public void setConsistentMimeHandling(final Integer value) throws JSONException {
		// As with the other FEATURE_ keys below, the value is repeated for the (Reserved),
		// explorer.exe and iexplore.exe entries, so all three always hold the same text.
		payload.put("FEATURE_MIME_HANDLING\\(Reserved)", String.valueOf(value));
		payload.put("FEATURE_MIME_HANDLING\\explorer.exe", String.valueOf(value));
		payload.put("FEATURE_MIME_HANDLING\\iexplore.exe", String.valueOf(value));
	}

	public void setProtectionFromZoneElevation(final Integer value) throws JSONException {
		payload.put("FEATURE_ZONE_ELEVATION\\(Reserved)", String.valueOf(value));
		payload.put("FEATURE_ZONE_ELEVATION\\explorer.exe", String.valueOf(value));
		payload.put("FEATURE_ZONE_ELEVATION\\iexplore.exe", String.valueOf(value));
	}

	public void setRestrictFileForDownload(final Integer value) throws JSONException {
		payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\(Reserved)", String.valueOf(value));
		payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\explorer.exe", String.valueOf(value));
		payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\iexplore.exe", String.valueOf(value));
	}

	public void setPreventIgnoreCertErrors(final Integer value) throws JSONException {
		payload.put("PreventIgnoreCertErrors", String.valueOf(value));
	}

	public void setWarnOnBadCertRecving(final Integer value) throws JSONException {
		payload.put("WarnOnBadCertRecving", String.valueOf(value));
	}

	public void setCertificateRevocation(final Integer value) throws JSONException {
		payload.put("CertificateRevocation", String.valueOf(value));
	}

	public void setSecureProtocols(final Integer value) throws JSONException {
		payload.put("SecureProtocols", String.valueOf(value));
	}

	public void setAutoSearch(final Integer value) throws JSONException {
		payload.put("AutoSearch", String.valueOf(value));
	}

	public void setDisableSecuritySettingsCheck(final Integer value) throws JSONException {
		payload.put("DisableSecuritySettingsCheck", String.valueOf(value));
	}

	public void setEnabledScopes(final Integer value) throws JSONException {
		// The value is stored under RunThisTimeEnabled, the same key name that
		// IEAddOnPayload.setRunThisTimeEnabled uses, though each class fills its own JSON object.
		payload.put("RunThisTimeEnabled", String.valueOf(value));
	}

	public void setUpdateCheckPage(final Integer value) throws JSONException {
		// Page and interval are stored as text like the flags, so an interval of 30 becomes "30".
		payload.put("Update_Check_Page", String.valueOf(value));
	}

	public void setUpdateCheckInterval(final Integer value) throws JSONException {
		payload.put("Update_Check_Interval", String.valueOf(value));
	}

	public void setNoUpdateCheck(final Integer value) throws JSONException {
		payload.put("NoUpdateCheck", String.valueOf(value));
	}

	public void setRunInvalidSignatures(final Integer value) throws JSONException {
		payload.put("RunInvalidSignatures", String.valueOf(value));
	}

	public void setCheckExeSignatures(final Integer value) throws JSONException {
		// 1 becomes "yes" and 0 becomes "no"; any other value, for example -1, is kept as its
		// decimal text "-1".
		if (value == 1) {
			payload.put("CheckExeSignatures", "yes");
		} else if (value == 0) {
			payload.put("CheckExeSignatures", "no");
		} else {
			payload.put("CheckExeSignatures", String.valueOf(value));
		}
	}

	public void setDisableCachingOfSSLPages(final Integer value) throws JSONException {
		payload.put("DisableCachingOfSSLPages", String.valueOf(value));
	}

	public void setPersistent(final Integer value) throws JSONException {
		payload.put("Persistent", String.valueOf(value));
	}

	public void setEnableHttp1_1(final Integer value) throws JSONException {
		payload.put("EnableHttp1_1", String.valueOf(value));
	}

	public void setProxyHttp1_1(final Integer value) throws JSONException {
		// This key uses a dot ("ProxyHttp1.1") while EnableHttp1_1 uses an underscore; each key
		// text is sent exactly as written.
		payload.put("ProxyHttp1.1", String.valueOf(value));
	}

	public void setProxySettingsPerUser(final Integer value) throws JSONException {
		payload.put("ProxySettingsPerUser", String.valueOf(value));
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
