/*
 * Turns FirefoxLegacyPolicy rows of a DataObject into a FirefoxLegacyPayload that carries an
 * optional minimum SSL version. Each row replaces the previous payload, so the result is the last
 * row's payload, or null when there are no rows. Exceptions are rethrown as they are.
 */
package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxLegacyPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2FirefoxLegacyPayload
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        FirefoxLegacyPayload firefoxLegacyPayload = null;
        try
        {
            final Iterator<Row> configDataItemIterator = dataObject.getRows("FirefoxLegacyPolicy");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // A null SSL_MIN_VERSION skips setSSLVersionMin below, but the content is still
                // built and the UUID is still set from CONFIG_DATA_ITEM_ID.
                final String SSL_MIN_VERSION = (String) configDataItemRow.get("SSL_MIN_VERSION");
                firefoxLegacyPayload = new FirefoxLegacyPayload(
                        "1.0",
                        "com.me.bmp.firefoxLegacyPayload", "Firefox Legacy Payload");
                if (SSL_MIN_VERSION != null)
                {
                    firefoxLegacyPayload.setSSLVersionMin(SSL_MIN_VERSION);
                }
                // For every row this runs after the optional setter, and the UUID is set last.
                firefoxLegacyPayload.setPayloadContent();
                firefoxLegacyPayload.setPayloadUUID(configDataItem);
            }
        }
        catch (final Exception e)
        {
            throw e;
        }
        return firefoxLegacyPayload;
    }
    
}
