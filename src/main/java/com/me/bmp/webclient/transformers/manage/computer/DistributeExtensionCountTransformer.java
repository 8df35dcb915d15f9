/*
 * Renders a table cell by running the inherited role-checked rendering, then publishing the cell's
 * property value as a PAYLOAD attribute holding a JSON object keyed EXTENSIONCOUNT.
 */
package com.me.bmp.webclient.transformers.manage.computer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DistributeExtensionCountTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // With a null value no PAYLOAD is written, so the cell keeps only what the parent
            // rendering put there.
            if(propsValue != null){
                JSONObject response = new JSONObject();   
                response.put("EXTENSIONCOUNT", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
    
}
