/*
 * Builds a ManagedBrowserPayload from the ManagedBrowserConfigurations rows of the given
 * DataObject. Each row creates a new payload, so only the last row's payload is returned. When
 * there are no rows, the result is null.
 */
package com.me.bmp.server.transform.managedbrowser;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.ManagedBrowserPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2ManagedBrowserPayload {

	public CommonPayload createPayload(final DataObject dataObject) throws DataAccessException, JSONException
	{ 
		ManagedBrowserPayload payload = null;
		final Iterator iterator = dataObject.getRows("ManagedBrowserConfigurations");
		while(iterator.hasNext())
		{
			final Row row = (Row) iterator.next();
			
			final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
			// The value is unboxed to int, so a null BROWSER_PERMISSION throws a
			// NullPointerException.
			final int browser_permission = (Integer) row.get("BROWSER_PERMISSION");

			payload = new ManagedBrowserPayload("1.0", "bmp.managedbrowser", "MANAGED BROWSER");
			if(configdataItem!=null){
				payload.setManagedBrowserData(configdataItem,browser_permission,dataObject);	
			}
			payload.setPayloadContent();
			// The UUID is set even when configdataItem is null.
			payload.setPayloadUUID(configdataItem);
		}
		return payload;
	}
}
