/*
 * Tags the Chrome settings JSON from an inventory message with user name, browser type and
 * resource id, then hands it to the populator and returns its result.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeSettingsImpl implements BMPInventory{

	/**
	 * 
	 *  Populates Chrome Settings to the database
	 */
	
	@Override
	public boolean populateInventoryData(BMPInvdetails inventoryObject)
			throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {
		// responseData must be a JSONObject and is changed in place by the puts below.
		JSONObject chromeSettings = (JSONObject) inventoryObject.responseData;
		chromeSettings.put("UserName", inventoryObject.userName);
		// browserType is not set by the BMPInvdetails constructor, so it is 0 unless a caller
		// assigned it.
		chromeSettings.put("browser_type", inventoryObject.browserType);
		// Uses the lowercase key resource_id, unlike the RESOURCE_ID key of the incoming message.
		chromeSettings.put("resource_id", inventoryObject.resourceId);
		BMPInvDataPopulator invDataPopulator = (BMPInvDataPopulator) inventoryObject.populatorObj;
		return invDataPopulator.addOrUpdateChromeSettings(chromeSettings);
	}
	


}
