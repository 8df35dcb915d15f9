/*
 * Renders a table cell by first running the inherited role-checked rendering, then wrapping the
 * cell's own property value in a JSON object under the key "signature". That object is stored in
 * the cell's rendered attributes as PAYLOAD for the client to read.
 */
package com.me.bmp.webclient.transformers.insights.plugins.details;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PluginDetailsComputerSignatureTransformer extends RolecheckerTransformer {
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // A null value leaves PAYLOAD unset rather than sending an empty object.
            if(propsValue != null){
                JSONObject response = new JSONObject();   
                response.put("signature", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
