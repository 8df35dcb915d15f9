/*
 * Renders a table cell by running the inherited role-checked rendering and then exposing the
 * cell's property value to the client as a PAYLOAD attribute, a JSON object with the single key
 * POLICYCOUNT.
 */
package com.me.bmp.webclient.transformers.manage.computer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AssociatedPolicyCountTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            if(propsValue != null){
                JSONObject response = new JSONObject();   
                response.put("POLICYCOUNT", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        }
        catch(Exception e){
            // Any exception, including one from the parent's rendering, is logged here and not
            // rethrown, so one bad cell does not stop the table from rendering.
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
