/*
 * Turns Internet Explorer autocomplete restriction flags into string entries of one JSON object,
 * which setPayloadContent hands to the CommonPayload base. The restrict values are inverted into
 * yes/no text, while the separate FormSuggest keys carry "1" or "-1".
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IEAutoCompletePayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public IEAutoCompletePayload(final String payloadVersion, final String payloadIdentifier,
			final String payloadDisplayName) throws JSONException {
		super(payloadVersion, "IE_AUTOCOMPLETE_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    public void setRestrictWebSuggest(final Integer value) throws JSONException {
        // The mapping is inverted: 1 (restrict) gives "no", 0 gives "yes", and any other value,
        // such as -1, keeps "--".
        String valueStr = "--";

        if (value == 1) {
            valueStr = "no";
        } else if (value == 0) {
            valueStr = "yes";
        }

        payload.put("RestrictWebAddressSuggest", valueStr);
    }

    public void setRestrictFormSuggest(final Integer value) throws JSONException {
        String valueStr = "--";
        String formSuggest = "1";
        if (value == 1) {
            valueStr = "no";
        } else if (value == 0) {
            valueStr = "yes";
        }

        // Only -1 changes FormSuggest. For example, 1 gives RestrictFormSuggest "no" with
        // FormSuggest "1", while -1 gives "--" and "-1".
        if (value == -1) {
            formSuggest = "-1";
        }

        payload.put("RestrictFormSuggest", valueStr);
        payload.put("FormSuggest", formSuggest);
    }

    public void setRestrictFormSuggestPW(final Integer value) throws JSONException {
        String valueStr = "--";
        String formSuggest = "1";

        if (value == 1) {
            valueStr = "no";
        } else if (value == 0) {
            valueStr = "yes";
        }

        payload.put("RestrictFormSuggestPW", valueStr);

        if (value == -1) {
            formSuggest = "-1";
        }
        // The same yes/no text is written under both RestrictFormSuggestPW and FormSuggest PW. The
        // password case uses its own "FormSuggest Passwords" key, so it does not overwrite the
        // FormSuggest key set above.
        payload.put("FormSuggest Passwords", formSuggest);
        payload.put("FormSuggest PW", valueStr);
    }

    @Override
    public void setPayloadContent() throws JSONException {

        setPayloadContent(payload);
    }
}
