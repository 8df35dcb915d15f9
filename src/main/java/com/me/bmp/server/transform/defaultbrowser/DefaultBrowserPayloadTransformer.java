/*
 * Turns the DefaultBrowser rows of a DataObject into a DefaultBrowserPayload. For each row it
 * builds a fresh payload, fills in the optional browser id, builds the content and sets the UUID
 * from CONFIG_DATA_ITEM_ID. The method returns the payload from the last row iterated, or null
 * when the table has no rows.
 */
package com.me.bmp.server.transform.defaultbrowser;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.defaultbrowser.DefaultBrowserPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DefaultBrowserPayloadTransformer
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        DefaultBrowserPayload defaultBrowserPayload = null;
        try
        {
            // Any exception from reading or casting, such as a ClassCastException when a column
            // holds another type, is rethrown unchanged by the catch below.
            final Iterator<Row> configDataItemIterator = dataObject.getRows("DefaultBrowser");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                final Integer browserId = (Integer) configDataItemRow.get("DEFAULT_BROWSER");
                defaultBrowserPayload = new DefaultBrowserPayload(
                        "1.0",
                        "com.me.bmp.defaultBrowser", "Default Browser Policy");
                // A null DEFAULT_BROWSER skips the setter, so this code leaves the browser unset
                // for that row.
                if (browserId != null)
                {
                    defaultBrowserPayload.setDefaultBrowser(browserId);
                }
                defaultBrowserPayload.setPayloadContent();
                defaultBrowserPayload.setPayloadUUID(configDataItem);
            }
        }
        catch (final Exception e)
        {
            throw e;
        }
        return defaultBrowserPayload;
    }
}
