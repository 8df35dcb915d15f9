package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserDetailsBMPInvImpl implements BMPInventory {


	/**
	 * Populates Browser Details to the database
	 */
	@Override
	public boolean populateInventoryData(BMPInvdetails inventoryObject) throws Exception {
		
		// responseData must be a JSONArray of objects; each element is changed in place before being
		// passed on.
		JSONArray inventoryData = (JSONArray) inventoryObject.responseData;
		for (int i = 0; i < inventoryData.length(); i++) {
			JSONObject browserJSON = inventoryData.getJSONObject(i);
			browserJSON.put("RESOURCE_ID", inventoryObject.resourceId);
			browserJSON.put("UserName", inventoryObject.userName);
			BMPInvDataPopulator invDataPopulator = (BMPInvDataPopulator) inventoryObject.populatorObj;
			// Stops at the first element that fails, so earlier elements stay stored while later
			// ones are skipped.
			if (!invDataPopulator.addOrUpdateBrowserDetails(browserJSON)) {
				return false;
			}
		}
		return true;

	}
}
