/*
 * Adds resource id, browser type and user name to each extension JSON in the inventory message,
 * passing each to the populator in order.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionDetailsImpl implements BMPInventory{

	/**Populates extension details of the resource to the database
	 * 
	 */
	@Override
	public boolean populateInventoryData(BMPInvdetails inventoryObject)
			throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {
		// responseData must be a JSONArray of objects; an empty array returns true without calling
		// the populator.
		JSONArray extensionData = (JSONArray) inventoryObject.responseData;
		for (int i = 0; i < extensionData.length(); i++) {
			JSONObject extensionJSONObject = extensionData.getJSONObject(i);
			extensionJSONObject.put("resource_id", inventoryObject.resourceId);
			extensionJSONObject.put("browser_type", inventoryObject.browserType);
			extensionJSONObject.put("UserName", inventoryObject.userName);
			BMPInvDataPopulator invDataPopulator = (BMPInvDataPopulator) inventoryObject.populatorObj;
			// The first false stops the loop and returns false; elements already passed on are not
			// undone here.
			if (!invDataPopulator.addOrUpdateExtensionDetailsInRes(extensionJSONObject)) {
				return false;
			}
		}
		return true;
	}

}
