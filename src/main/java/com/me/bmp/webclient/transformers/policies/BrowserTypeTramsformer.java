/*
 * Renders a browser type column: after the inherited role-checked rendering, a non-null cell value
 * is wrapped in a JSON object under browsertype and stored as the cell's PAYLOAD attribute.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BrowserTypeTramsformer extends RolecheckerTransformer{

    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
         
            if(propsValue != null){
                 JSONObject response = new JSONObject(); 
                response.put("browsertype", propsValue); 
                columnProperties.put("PAYLOAD", response);    
            }
        }
        catch(Exception e){
            // Exceptions, including ones from the parent rendering, are logged and swallowed so
            // rendering continues with the next cell.
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
