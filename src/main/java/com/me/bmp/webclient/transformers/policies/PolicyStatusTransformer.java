/*
 * Controls a policy status column: the whole column is hidden when the request is a trash view,
 * and otherwise each cell's status value is sent to the client as a PAYLOAD JSON object under the
 * key status.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PolicyStatusTransformer extends DefaultTransformer{
  
     public Logger logger = Logger.getLogger("BMPConfigurationLogger");
     @Override
    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
		String trashView = tableContext.getViewContext().getRequest().getParameter("trash");
        // A missing trash parameter, or any value other than true ignoring case, leaves the
        // decision to the parent class.
        if(trashView != null && trashView.equalsIgnoreCase("true")){
            return false;
        }
        return super.canRenderColumn(tableContext);
    }
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            // A null status leaves the cell without PAYLOAD.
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
