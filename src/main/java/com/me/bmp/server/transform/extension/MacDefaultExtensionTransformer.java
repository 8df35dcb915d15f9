/*
 * Reads three browser-extension flags from the BSPParamsToCustRel parameter rows and turns them
 * into a MacDefaultExtensionPayload, which is returned as the array from getPayloadArray. A flag
 * is passed to its setter only when its value is "1", compared ignoring case. Any other value, or
 * a missing row, leaves that browser untouched. Exceptions are logged on BMPConfigurationLogger at
 * WARNING and then rethrown.
 */
package com.me.bmp.server.transform.extension;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.payload.IOSPayload;
import com.me.bmp.server.payload.extension.MacDefaultExtensionPayload;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MacDefaultExtensionTransformer
{
    
    public IOSPayload[] createPayload(final DataObject dataObject) throws DataAccessException
    {
        MacDefaultExtensionPayload macDefaultExtensionPayload = null;
        try
        {
            // Each flag is looked up as its own row. The PARAM_VALUE of the matching row is taken
            // as a String; a missing row gives null.
            final String chromeExt = (String) dataObject.getValue("BSPParamsToCustRel", "PARAM_VALUE", new Criteria(
                    Column.getColumn("BSPParamsToCustRel", "PARAM_NAME"), "chrome_extension_bsp",
                    QueryConstants.EQUAL));
            final String edgeExt = (String) dataObject.getValue("BSPParamsToCustRel", "PARAM_VALUE", new Criteria(
                    Column.getColumn("BSPParamsToCustRel", "PARAM_NAME"), "edge_extension_bsp",
                    QueryConstants.EQUAL));
            final String firefoxExt = (String) dataObject.getValue("BSPParamsToCustRel", "PARAM_VALUE", new Criteria(
                    Column.getColumn("BSPParamsToCustRel", "PARAM_NAME"), "firefox_extension_bsp",
                    QueryConstants.EQUAL));
            
            // The payload is built once, after all three lookups, so a failing lookup stops the
            // method before any payload exists.
            macDefaultExtensionPayload = new MacDefaultExtensionPayload(1, "MDM",
                    "DefaultExtensionPolicy", "Default Extension");
            // The null check comes first so that a missing row never reaches equalsIgnoreCase. For
            // example, a value of "0" or "true" is skipped, and only "1" is forwarded, as the
            // string itself.
            if (chromeExt != null && chromeExt.equalsIgnoreCase("1"))
            {
                macDefaultExtensionPayload.setChromeExtension(chromeExt);
            }
            if (edgeExt != null && edgeExt.equalsIgnoreCase("1"))
            {
                macDefaultExtensionPayload.setEdgeExtension(edgeExt);
            }
            if (firefoxExt != null && firefoxExt.equalsIgnoreCase("1"))
            {
                macDefaultExtensionPayload.setFirefoxExtension(firefoxExt);
            }
            
        }
        catch (final Exception ex)
        {
            Logger.getLogger("BMPConfigurationLogger").log(Level.WARNING,
                    "Exception in publishing MacDefaultExtensionTransformer", ex);
            throw ex;
        }
        // This line is reached only when the try block has finished, so the payload is never null
        // here.
        return macDefaultExtensionPayload.getPayloadArray();
    }
}
