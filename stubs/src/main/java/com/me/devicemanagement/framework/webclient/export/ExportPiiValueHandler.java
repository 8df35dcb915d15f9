/* Stands in for the host's web-client framework: the columns an export masks ("<view>.pii"). */
package com.me.devicemanagement.framework.webclient.export;

import com.adventnet.client.view.web.ViewContext;

import java.util.Properties;

public class ExportPiiValueHandler {
    public static Properties getMaskedValueMap(ViewContext viewContext) throws Exception {
        Properties masked = new Properties();
        for (String column : viewContext.getModel().list("pii")) {
            masked.setProperty(column, "mask");
        }
        return masked;
    }
}
