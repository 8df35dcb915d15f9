/*
 * Turns ChromeURLAccessRestriction rows into a version 1.0 Chrome URL access payload. It carries
 * the whitelist and blacklist ids and uses the config data item id as the payload UUID. Each row
 * replaces the previous payload, so only the last row's payload is returned. It returns null when
 * there are no rows.
 */
package com.me.bmp.server.transform.chrome;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chrome.ChromeURLAccessPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2ChromeURLAccessPayload {

	public CommonPayload createPayload(DataObject dataObject) {
		Logger logger = Logger.getLogger("BMPConfigurationLogger");
		ChromeURLAccessPayload payload=null;
		try{
		Iterator iterator = dataObject.getRows("ChromeURLAccessRestriction");
		while(iterator.hasNext()){
		
			Row row = (Row) iterator.next();
			Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
		
			Long whitelist = (Long)row.get("URL_WHITELIST");
			
			Long blacklist = (Long)row.get("URL_BLACKLIST");
			
			// A fresh payload is created for each row, so earlier rows leave nothing in the
			// returned object.
			payload = new ChromeURLAccessPayload("1.0", "bmp.chromeurlsecuritypolicy", "chrome url access Policy");
			// A null whitelist or blacklist id means that setter is never called.
			if(whitelist != null)
				payload.setWhitelistedUrls(whitelist);
			if(blacklist != null)
				payload.setBlacklistedUrls(blacklist);
			payload.setPayloadContent();
			payload.setPayloadUUID(configdataItem);
		}
		}
		catch(Exception e){
			// Any exception is logged and not rethrown. The caller gets null, or the payload as it
			// stood when the failure happened.
			logger.log(Level.SEVERE, "Exception in obtaining the Data inside the url access payload", e);
		}
		return payload;
	}

}
