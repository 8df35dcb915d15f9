/*
 * Cell renderer that runs the parent rendering and then, only when CustomerInfoUtil.isSAS() is
 * true, passes a rendered version value containing "||" through
 * BSPApplicationVersionUtil.unTransform. Errors are only logged, so the cell keeps whatever value
 * was already rendered.
 */
package com.me.bmp.webclient.inv;

import com.adventnet.client.components.web.TransformerContext;
import com.me.bmp.util.BSPApplicationVersionUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VersionTransformer extends RolecheckerTransformer {
    //Logger
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            
            if (CustomerInfoUtil.isSAS()) {
                String version = (String) tableContext.getRenderedAttributes().get("VALUE");
                // Null values, or values without the separator, are left as the parent rendered
                // them.
                if (version != null && version.contains("||")) {
                    tableContext.getRenderedAttributes().put("VALUE", BSPApplicationVersionUtil.unTransform(version));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in VersionTransformer ", e);
        }
    }
}
