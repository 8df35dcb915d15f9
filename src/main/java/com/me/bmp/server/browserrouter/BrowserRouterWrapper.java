/*
 * Translates browser router JSON between the API's router-specific key names and the generic
 * profile key names. Keys are renamed in place, and the same object is returned.
 */
package com.me.bmp.server.browserrouter;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserRouterWrapper {

	public static JSONObject toJSONFromRouterRequest(JSONObject json) throws APIException, DataAccessException, JSONException{
		if (json.has("browser_route_id")){
			JSONUtil.renameKey(json, "browser_route_id", "profile_id");
		}
		if (json.has("router_payload_id")){
			JSONUtil.renameKey(json, "router_payload_id", "payload_id");
		}
		json.put("PROFILE_TYPE", 64011); //Browser Router Profile Type
		if (json.has("ROUTER_PROFILE_NAME")){
			JSONUtil.renameKey(json, "ROUTER_PROFILE_NAME", "PROFILE_NAME");
		}
		if (json.has("ROUTER_PROFILE_DESCRIPTION")){
			JSONUtil.renameKey(json, "ROUTER_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
		}
		if (json.has("ROUTER_PAYLOADS")){
			JSONUtil.renameKey(json, "ROUTER_PAYLOADS", "PAYLOADS");
			// When the payloads object has no BROWSER_ROUTER key, a PAYLOAD_TYPE of 64100 is
			// added; payloads that already carry that key are left as they are.
			if(!json.getJSONObject("PAYLOADS").has("BROWSER_ROUTER")){
				json.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64100);
			}
		}

		return json;
	}

	/**
	 * Reverses the naming for responses, turning generic PROFILE_* keys and lowercase payloads
	 * into router names. Keys absent from the input are skipped.
	 */
	public static JSONObject toJSONFromRouterResponse(JSONObject json) throws JSONException{
		if (json.has("PROFILE_NAME")){
			JSONUtil.renameKey(json, "PROFILE_NAME", "router_profile_name");
		}
		if (json.has("PROFILE_ID")){
			JSONUtil.renameKey(json, "PROFILE_ID", "router_profile_id");
		}
		if (json.has("PROFILE_DESCRIPTION")){
			JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "router_profile_description");
		}
		if (json.has("payloads")){
			JSONUtil.renameKey(json, "payloads", "router_payload");
		}
		return json;
	}
}
