/*
 * Adds a ConfigDataItem row under the shared ConfigData row for each form that maps to a table and
 * has no item id yet. Forms with an existing item, and configs with no mapped table, leave the
 * data object unchanged.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPDefaultExtensionFormBean extends BMPDefaultFormBean
{
    @Override
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException {
        try {
            for (int k = 0; k < dynaActionForm.length; ++k) {
                final JSONObject dynaForm = dynaActionForm[k];
                ConfigRetriever.getInstance();
                String tableName = (String) ConfigRetriever.tablemapper.get(dynaForm.get("CONFIG_ID"));
                // optLong gives 0 when the item id is absent, which marks the form as new.
                final Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                if (tableName != null) {
                    final Row configData = dataObject.getRow("ConfigData");
                    final Object configDataID = configData.get("CONFIG_DATA_ID");
                    if (configDataItemID == null || configDataItemID <= 0L) {
                        Row dataItemRow = new Row("ConfigDataItem");
                        dataItemRow.set("CONFIG_DATA_ID", configDataID);
                        // The order is the form's array index, counting skipped forms. For
                        // example, mapped forms at positions 0 and 2 get orders 0 and 2.
                        dataItemRow.set("EXECUTION_ORDER", k);
                        dataObject.addRow(dataItemRow);
                    }
                }
            }
        }
        catch (Exception exp) {
            // Every failure is logged and rethrown as SyMException 1002 with the caught exception as its cause.
            Logger.getLogger("BMPConfigurationLogger").log(Level.WARNING, "Exception in BMPDefaultExtensionFormBean", exp);
            throw new SyMException(1002, exp);
        }
    }
}
