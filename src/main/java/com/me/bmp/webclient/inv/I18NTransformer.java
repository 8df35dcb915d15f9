/*
 * Table cell renderer that lets the parent role-check rendering run, then treats the cell's raw
 * value as an I18N message key and shows the localized text. On any failure it logs and shows a
 * dash placeholder instead.
 */
package com.me.bmp.webclient.inv;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class I18NTransformer extends RolecheckerTransformer {
    
    //Logger
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties=tableContext.getRenderedAttributes();
            Object data=tableContext.getPropertyValue();

            if(data!=null) {
                // A non-string value throws here and ends up in the catch, which shows the
                // placeholder.
                String val=(String)data;
                val=I18N.getMsg(val, new Object[0]);
                columnProperties.put("VALUE", val);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value in ProfileListTransformer ", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // The placeholder is four non-breaking spaces followed by a double dash.
            columnProperties.put("VALUE", "&nbsp;&nbsp;&nbsp;&nbsp;--");
        }
    }
}
