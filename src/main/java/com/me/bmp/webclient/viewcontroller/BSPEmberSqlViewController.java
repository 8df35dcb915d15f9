/*
 * Supplies export masking settings for a SQL-backed table view by handing the view context to
 * ExportPiiValueHandler.getMaskedValueMap; any exception it throws reaches the caller.
 */
package com.me.bmp.webclient.viewcontroller;

import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;

import java.util.Properties;

public class BSPEmberSqlViewController extends CSRSqlTableController {


    public Properties getCustomRedactConfiguration(ViewContext viewContext) throws Exception {
        return ExportPiiValueHandler.getMaskedValueMap(viewContext);
    }

}
