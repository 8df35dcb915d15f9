/*
 * Wraps the default browser name from an inventory message in a new JSON with the resource id and
 * passes it to the populator, turning its failures into a false result.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettingsImpl implements BMPInventory {

	/**
	 * 
	 * Populates Default Browser Details to db
	 */
	Logger logger = Logger.getLogger("BMPInventoryLogger");
	@Override
	public boolean populateInventoryData(BMPInvdetails inventoryObject)
			throws JSONException {
		// responseData must be a String; another type throws ClassCastException here, outside the try.
		String defaultBrowser=(String) inventoryObject.responseData;
		JSONObject json= new JSONObject();
		json.put("resource_id", inventoryObject.resourceId);
		// org.json's put drops the key when the value is null, so a null browser name leaves
		// DefaultBrowser absent.
		json.put("DefaultBrowser", defaultBrowser);
		// A bad populatorObj cast or any populator exception is logged and yields false.
		try{
		BMPInvDataPopulator invDataPopulator =(BMPInvDataPopulator) inventoryObject.populatorObj;
		return invDataPopulator.addOrUpdateDefaultBrowser(json);
		}
		catch ( Exception ex ){
			logger.log(Level.SEVERE, "Exception occured while populating the default browser data \n\n" , ex);
		}
		return false;
	}

}
