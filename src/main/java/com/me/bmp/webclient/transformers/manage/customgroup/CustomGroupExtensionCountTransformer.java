/*
 * Renders a custom group table cell by running the inherited role-checked rendering, then sending
 * the cell's property value to the client as a PAYLOAD JSON object keyed EXTENSIONCOUNT.
 */
package com.me.bmp.webclient.transformers.manage.customgroup;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomGroupExtensionCountTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            if(propsValue != null){
                JSONObject response = new JSONObject();   
                response.put("EXTENSIONCOUNT", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        }
        catch(Exception e){
            // Exceptions, including ones from the parent rendering, are logged and swallowed, so a
            // failing cell leaves the rest of the table rendering and a null value simply writes
            // no payload.
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
