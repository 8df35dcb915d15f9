/*
 * Converts add-on JSON between add-on key names and profile key names in both directions. Each
 * method renames only keys that are present, changes the object it receives in place and returns
 * that same object. Requests are also given a fixed PROFILE_TYPE.
 */
package com.me.bmp.server.addonmanagement;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOnManagementWrapper {

    public static JSONObject toJSONFromAddonRequest(JSONObject jsonObject) throws DataAccessException, JSONException {
        // Set on every call, so any PROFILE_TYPE the caller already supplied is overwritten.
        jsonObject.put("PROFILE_TYPE", 64025);
        if (jsonObject.has("MANAGE_ADDON_NAME")) {
            JSONUtil.renameKey(jsonObject, "MANAGE_ADDON_NAME", "PROFILE_NAME"); //NO I18N
        }
        if (jsonObject.has("MANAGE_ADDON_DESCRIPTION")) {
            JSONUtil.renameKey(jsonObject, "MANAGE_ADDON_DESCRIPTION", "PROFILE_DESCRIPTION"); //NO I18N
        }
        if (jsonObject.has("ADDON_PAYLOADS")) {
            JSONUtil.renameKey(jsonObject, "ADDON_PAYLOADS", "PAYLOADS"); //NO I18N
        }
        return jsonObject;
    }

    /**
     * Response names are not the reverse of the request names: PROFILE_NAME becomes
     * manage_addOn_name, not MANAGE_ADDON_NAME, and PROFILE_ID, which requests never produce, is
     * renamed too.
     */
    public static JSONObject toJSONFromAddonResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("PROFILE_NAME")) {
            JSONUtil.renameKey(jsonObject, "PROFILE_NAME", "manage_addOn_name"); //NO I18N
        }
        if (jsonObject.has("PROFILE_ID")) {
            JSONUtil.renameKey(jsonObject, "PROFILE_ID", "manage_addOn_id"); //NO I18N
        }
        if (jsonObject.has("PROFILE_DESCRIPTION")) {
            JSONUtil.renameKey(jsonObject, "PROFILE_DESCRIPTION", "manage_addon_description"); //NO I18N
        }
        // Matches the lower-case key "payloads", so an upper-case PAYLOADS key, as written by
        // toJSONFromAddonRequest, passes through unchanged.
        if (jsonObject.has("payloads")) {
            JSONUtil.renameKey(jsonObject, "payloads", "addon_payloads"); //NO I18N
        }
        return jsonObject;
    }
}
