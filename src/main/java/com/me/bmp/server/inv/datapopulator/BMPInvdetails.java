/*
 * Unpacks an inventory JSON message into public fields for BMPInventory implementations.
 */
package com.me.bmp.server.inv.datapopulator;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPInvdetails 
{
	public Long resourceId;
	public Object responseData;
	public String userName;
	public int browserType;
	public int responseType;
	public Object populatorObj;

	/**
	 * RESOURCE_ID and populatorObj are required and throw JSONException if absent; response_data
	 * may be null, UserName defaults to SYSTEM, response_type to 0, and browserType stays 0.
	 */
	public BMPInvdetails(JSONObject jsonObject) throws JSONException 
	{
		resourceId = jsonObject.getLong("RESOURCE_ID");
		responseData = jsonObject.opt("response_data");
		userName = jsonObject.optString("UserName", "SYSTEM");
		responseType = jsonObject.optInt("response_type");
		populatorObj = jsonObject.get("populatorObj");
	}
}
