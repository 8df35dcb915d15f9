/*
 * Turns ChromeProxySettings rows into a version 3.0 Chromium Edge proxy payload. It carries the
 * bypass list id, mode, PAC URL and server, with the config data item id as the UUID. Each row
 * rebuilds the payload, so only the last row's result is returned. It returns null when there are
 * no rows, and exceptions propagate to the caller.
 */
package com.me.bmp.server.transform.chromium.edge;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chromium.edge.ChromiumEdgeProxyPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2ChromiumEdgeProxyPayload {

	public CommonPayload createPayload(DataObject dataObject) 
			throws JSONException, DataAccessException {
		ChromiumEdgeProxyPayload payload=null;
		Iterator iterator = dataObject.getRows("ChromeProxySettings");
		while(iterator.hasNext())
		{
			Row row = (Row) iterator.next();
			Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
			Long proxyBypassList = (Long)row.get("PROXY_BYPASS_LIST");
			String proxyMode = (String)row.get("PROXY_MODE");
			String proxyPacUrl = (String)row.get("PROXY_PAC_URL");
			String proxyServer = (String)row.get("PROXY_SERVER");
			payload = new ChromiumEdgeProxyPayload("3.0", "bmp.chromium.edge.proxyPayload", "Chromium Edge proxy Policy");
			// Each setting is applied only when its column is non-null. Absent settings never
			// reach the payload's setters.
			if(proxyBypassList != null)
				payload.setProxyBypassList(proxyBypassList);
			if(proxyMode != null)
				payload.setProxyMode(proxyMode);
			if(proxyPacUrl != null)
				payload.setProxyPacUrl(proxyPacUrl);
			if(proxyServer != null)
				payload.setProxyServer(proxyServer);
			// Content is set after all the optional setters have run for this row.
			payload.setPayloadContent();
			payload.setPayloadUUID(configdataItem);
		}
		return payload;
	}

}
