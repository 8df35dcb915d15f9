/*
 * Builds a version 3.0 Chromium Edge bookmark payload. It hands the whole DataObject to the
 * payload so the payload can pull the bookmark content itself. It returns null when no
 * BookmarkConfigurations row exists. Data and JSON exceptions propagate to the caller.
 */
package com.me.bmp.server.transform.chromium.edge;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.chromium.edge.ChromiumEdgeBookmarkPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2ChromiumEdgeBookmarkPayload {
	
	public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException {
		ChromiumEdgeBookmarkPayload payload=null;
		Iterator<Row> iterator = dataObject.getRows("BookmarkConfigurations");
		// Only the first row is read, and its config data item id becomes the payload UUID. Any
		// further rows are ignored here.
		if(iterator.hasNext())
		{
			Row row = iterator.next();
			Long configDataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
			payload = new ChromiumEdgeBookmarkPayload("3.0", "bmp.chromium.edge.bookmarkPayload", "Chromium Edge Bookmark Management Payload");
			payload.addManagedBookmarkContent(dataObject);
			payload.setPayloadUUID(configDataItem);
		}
		return payload;
	}

}
