/*
 * Renders a policy action cell whose PAYLOAD carries the row's policy status under the key status,
 * after the inherited role-checked rendering has run.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PoliciesActionTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
       
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // The value comes from the associated ProfileStatusDefinition.STATUS_DEF column of the
            // same row, not from this cell's own property, and a null skips the payload.
            Object propsValue = tableContext.getAssociatedPropertyValue("ProfileStatusDefinition.STATUS_DEF");
            if(propsValue != null){
                JSONObject response = new JSONObject();      
                response.put("status", propsValue);
                columnProperties.put("PAYLOAD", response);
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
