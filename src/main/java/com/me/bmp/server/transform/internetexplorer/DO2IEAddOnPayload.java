/*
 * Turns IEAddOnPayload rows into an IEAddOnPayload of seven optional Integer settings. For each
 * row it reads all seven columns, builds a new payload, applies only the non-null values, builds
 * the content and sets the UUID. The last row's payload is returned, or null when there are no
 * rows. Exceptions propagate unchanged.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEAddOnPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2IEAddOnPayload
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        IEAddOnPayload ieAddOnpayload = null;
        try
        {
            final Iterator<Row> configDataItemIterator = dataObject.getRows("IEAddOnPayload");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // Every setting column is cast to Integer. A value of another type throws
                // ClassCastException, which leaves the method through the catch below.
                Integer noExtensionManagement=(Integer) configDataItemRow.get("NO_EXTENSION_MANAGEMENT");
                Integer ignoreFrame=(Integer) configDataItemRow.get("IGNORE_FRAME_APPROVAL_CHECK");
                Integer restrictActiveX=(Integer) configDataItemRow.get("RESTRICT_ACTIVEX_INSTALL");
                Integer turnOffBlockOutdatedActiveX=(Integer) configDataItemRow.get("TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX");
                Integer removeRunButtonForActiveX=(Integer) configDataItemRow.get("REMOVE_RUN_BUTTON_FOR_OUTDATED_ACTIVEX");
                Integer disableToolBars=(Integer) configDataItemRow.get("DISABLE_TOOLBARS");
                Integer enableBrowserExtension=(Integer) configDataItemRow.get("ENABLE_BROWSER_EXTENSIONS");
                ieAddOnpayload = new IEAddOnPayload("1.0", "bmp.ieaddonpayload", "IE Addon Policy");
                if(noExtensionManagement!= null)
                {
                    ieAddOnpayload.setNoExtensionManagement(noExtensionManagement);
                }
                if(ignoreFrame!=null)
                {
                    ieAddOnpayload.setIgnoreFrameApproval(ignoreFrame);
                }
                // Some setter names differ from their columns.
                // TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX goes to setVersionCheckEnabled, and
                // REMOVE_RUN_BUTTON_FOR_OUTDATED_ACTIVEX goes to setRunThisTimeEnabled, so search
                // by setter name when tracing a column.
                if(turnOffBlockOutdatedActiveX!=null)
                {
                    ieAddOnpayload.setVersionCheckEnabled(turnOffBlockOutdatedActiveX);
                }
                if(removeRunButtonForActiveX!=null)
                {
                    ieAddOnpayload.setRunThisTimeEnabled(removeRunButtonForActiveX);
                }
                if(disableToolBars!=null)
                {
                    ieAddOnpayload.setDisableToolbars(disableToolBars);
                }
                if(enableBrowserExtension!=null)
                {
                    ieAddOnpayload.setEnableBrowserExtensions(enableBrowserExtension);
                }
                // RESTRICT_ACTIVEX_INSTALL is read third but applied after all the other settings.
                if(restrictActiveX!=null)
                {
                    ieAddOnpayload.setRestrictActiveXInstall(restrictActiveX);
                }
                // The content is built only after all non-null values are applied. The UUID then
                // comes from CONFIG_DATA_ITEM_ID, and a null id is passed through as it is.
                ieAddOnpayload.setPayloadContent();
                ieAddOnpayload.setPayloadUUID(configDataItem);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return ieAddOnpayload;
  }
}
