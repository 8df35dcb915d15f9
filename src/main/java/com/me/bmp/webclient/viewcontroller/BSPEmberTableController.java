/*
 * Supplies export masking settings for a table view from ExportPiiValueHandler.getMaskedValueMap,
 * falling back to the parent controller's configuration whenever that lookup throws.
 */
package com.me.bmp.webclient.viewcontroller;

import com.adventnet.client.components.table.CSRTableController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

public class BSPEmberTableController extends CSRTableController {

    @Override
    public Properties getCustomRedactConfiguration(ViewContext viewContext) {
        try {
            return ExportPiiValueHandler.getMaskedValueMap(viewContext);
        } catch (Exception e) {
            // Any exception is caught here, so callers never see it and get the inherited
            // redaction settings instead.
            return super.getCustomRedactConfiguration(viewContext);
        }
    }
}
