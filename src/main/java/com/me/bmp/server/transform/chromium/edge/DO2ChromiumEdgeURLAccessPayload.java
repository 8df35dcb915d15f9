/*
 * Turns ChromeURLAccessRestriction rows into a version 3.0 Chromium Edge URL access payload. It
 * carries the whitelist and blacklist ids and uses the config data item id as the UUID. Each row
 * replaces the previous payload, so only the last row's payload is returned. It returns null when
 * there are no rows. Data and JSON exceptions propagate to the caller.
 */
package com.me.bmp.server.transform.chromium.edge;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chromium.edge.ChromiumEdgeURLAccessPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2ChromiumEdgeURLAccessPayload {

	public CommonPayload createPayload(DataObject dataObject) 
			throws DataAccessException, JSONException {
		
		ChromiumEdgeURLAccessPayload payload=null;
		Iterator iterator = dataObject.getRows("ChromeURLAccessRestriction");
		while(iterator.hasNext()){
		
			Row row = (Row) iterator.next();
			Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
		
			Long whitelist = (Long)row.get("URL_WHITELIST");
			
			Long blacklist = (Long)row.get("URL_BLACKLIST");
			
			payload = new ChromiumEdgeURLAccessPayload("3.0", "bmp.chromium.edge.urlAccessPayload", "Chromium Edge URL Access Policy");
			// A null list id skips its setter, so a row with neither list still yields a payload
			// with only its content and UUID set.
			if(whitelist != null) {
				payload.setWhitelistedUrls(whitelist);
			}
			if(blacklist != null) {
				payload.setBlacklistedUrls(blacklist);
			}
			payload.setPayloadContent();
			payload.setPayloadUUID(configdataItem);
		}
		return payload;
	}

}
