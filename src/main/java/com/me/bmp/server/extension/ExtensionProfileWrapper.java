package com.me.bmp.server.extension;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepares the input and API JSON's to be handled by BSP extensions classes.
 *
 */
public class ExtensionProfileWrapper{

    /**
     * Transforms API JSON, to input JSON required by ExtensionHandler classes.
     * @param json
     * @return {@code JSONObject}
     * @throws APIException
     * @throws DataAccessException
     * @throws JSONException
     */
    public static JSONObject toJSONFromInstallExtensionRequest(JSONObject json) throws APIException, DataAccessException, JSONException{
        
        // The input object itself is changed and returned; no copy is made.

        // Every request is tagged with extension profile type 64020, whatever the caller sent.
        json.put("PROFILE_TYPE", 64020);

        // API key names are mapped to the profile key names that the handler classes expect.
        if(json.has("EXTENSION_NAME")) {
            JSONUtil.renameKey(json, "EXTENSION_NAME", "PROFILE_NAME");
        }

        if(json.has("EXTENSION_DESCRIPTION")){
            JSONUtil.renameKey(json, "EXTENSION_DESCRIPTION", "PROFILE_DESCRIPTION");
        }

        if(json.has("EXTENSION_PAYLOADS")){
            JSONUtil.renameKey(json, "EXTENSION_PAYLOADS", "PAYLOADS");
            // A payload block without an "EXTENSIONS" entry gets payload type 64120.
            if(!json.getJSONObject("PAYLOADS").has("EXTENSIONS")){
                json.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64120);
            }
        }
    
    return json;
    }

    /**
     * Transforms the JSON returned by Extension Handler,
     * to API compliant Response.
     * @param json
     * @return {@code JSONObject}
     * @throws JSONException
     */
    public static JSONObject toJSONFromInstallExtensionResponse(JSONObject json)throws JSONException{

        // The profile keys are renamed back to lowercase API names, and internal payload fields
        // are removed.
        if(json.has("PROFILE_DESCRIPTION")){
            JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "extension_description");
        }
        if(json.has("PROFILE_NAME")){
            JSONUtil.renameKey(json, "PROFILE_NAME", "extension_name");
        }
        if(json.has("PROFILE_ID")){
            JSONUtil.renameKey(json, "PROFILE_ID", "extension_id");
        }
        // The profile type is internal and never returned to the API caller.
        if(json.has("PROFILE_TYPE")){
            json.remove("PROFILE_TYPE");
        }
        if(json.has("payloads")){
            JSONUtil.renameKey(json, "payloads", "extension_payloads");
            // Inside each payload, config_data_item is exposed as extension_payload_id.
            JSONUtil.renameKeyInJSONArray(json.optJSONArray("extension_payloads"), "config_data_item", "extension_payload_id");
            JSONUtil.removeKeyFromJSONArray(json.optJSONArray("extension_payloads"), "payload_id");
            JSONUtil.removeKeyFromJSONArray(json.optJSONArray("extension_payloads"), "config_name");
        }

        return json;
    }

    
}
