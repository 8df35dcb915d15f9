/*
 * Turns FirefoxURLAccessRestriction rows into a FirefoxURLAccessPayload that holds optional
 * whitelist and blacklist ids. Unlike the other transformers here, it never throws. Any exception
 * is logged at SEVERE on BMPConfigurationLogger, and the method returns whatever payload it held
 * at that point.
 */
package com.me.bmp.server.transform.firefox;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.firefox.FirefoxURLAccessPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2FirefoxURLAccessTransformer
{
    public CommonPayload createPayload(final DataObject dataObject)
    {
        final Logger bmpLogger = Logger.getLogger("BMPConfigurationLogger");
        FirefoxURLAccessPayload urlPayload = null;
        try
        {
            final Iterator<Row> urlAccessIterator = dataObject
                    .getRows("FirefoxURLAccessRestriction");
            while (urlAccessIterator.hasNext())
            {
                final Row urlRow = urlAccessIterator.next();
                final Long configDataItem = (Long) urlRow.get("CONFIG_DATA_ITEM_ID");
                // URL_WHITELIST and URL_BLACKLIST are read as Long ids. Each is passed on only
                // when it is not null, so a row may set one list, both or neither.
                final Long whiteListedUrlID = (Long) urlRow.get("URL_WHITELIST");
                final Long blackListedUrlID = (Long) urlRow.get("URL_BLACKLIST");
                
                urlPayload = new FirefoxURLAccessPayload(
                        "1.0",
                        "bmp.firefox.urlaccesspayload", "firefox url access Payload");
                
                if (whiteListedUrlID != null)
                {
                    urlPayload.setWhitelistedUrls(whiteListedUrlID);
                }
                if (blackListedUrlID != null)
                {
                    urlPayload.setBlacklistedUrls(blackListedUrlID);
                }
                urlPayload.setPayloadContent();
                urlPayload.setPayloadUUID(configDataItem);
            }
        }
        catch (final Exception e)
        {
            bmpLogger.log(Level.SEVERE, "Exception in obtaining the Data inside the url access payload", e);
        }
        // This is null when the table has no rows, or when the first row fails before its payload
        // is constructed. Otherwise it is the payload last assigned in the loop.
        return urlPayload;
    }
}
