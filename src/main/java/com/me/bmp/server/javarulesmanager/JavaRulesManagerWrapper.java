/*
 * Translates Java rules manager JSON to and from the generic profile key names. Both methods
 * rename keys in place on the given object and return that same object. Absent keys are left
 * alone.
 */
package com.me.bmp.server.javarulesmanager;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.api.common.APIException;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaRulesManagerWrapper {

    public static JSONObject toJSONFromJRMRequest(JSONObject json) throws APIException, DataAccessException, JSONException {

        if (json.has("jr_id")) {
            // Renames only when present, so a partial request passes through without those fields.
            com.me.bmp.util.JSONUtil.renameKey(json, "jr_id", "profile_id");
        }
        if (json.has("jrm_payload_id")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "jrm_payload_id", "payload_id");
        }

        // 64012 is the Java rules manager profile type
        json.put("PROFILE_TYPE", 64012);

        if (json.has("JRM_PROFILE_NAME")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "JRM_PROFILE_NAME", "PROFILE_NAME");
        }
        if (json.has("JRM_PROFILE_DESCRIPTION")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "JRM_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
        }
        if (json.has("JRM_PAYLOADS")) {
            // PAYLOADS must be a JSON object, or getJSONObject throws. Without a
            // JAVA_RULES_MANAGER entry, a PAYLOAD_TYPE of 64101 is added.
            com.me.bmp.util.JSONUtil.renameKey(json, "JRM_PAYLOADS", "PAYLOADS");
            if (!json.getJSONObject("PAYLOADS").has("JAVA_RULES_MANAGER")) {
                json.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64101);
            }
        }

        return json;
    }

    /**
     * Reverses the request naming for output. PROFILE_ID becomes jrm_profile_id, matching the key
     * used by the profile list.
     */
    public static JSONObject toJSONFromJRMResponse(JSONObject json) throws JSONException {
        if (json.has("PROFILE_DESCRIPTION")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "jrm_profile_description");
        }
        if (json.has("PROFILE_NAME")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "PROFILE_NAME", "jrm_profile_name");
        }
        if (json.has("PROFILE_ID")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "PROFILE_ID", "jrm_profile_id");
        }

        // Matches the lowercase "payloads" key, unlike the uppercase request key.
        if (json.has("payloads")) {
            com.me.bmp.util.JSONUtil.renameKey(json, "payloads", "jrm_payloads");
        }
        return json;
    }
}
