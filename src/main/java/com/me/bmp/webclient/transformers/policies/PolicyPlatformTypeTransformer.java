/*
 * Renders the platform type column through DefaultTransformer directly, so no
 * RolecheckerTransformer check runs here. A non-null value is always sent as a platform_type
 * PAYLOAD, and during an export the displayed text is swapped for a platform name.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PolicyPlatformTypeTransformer extends DefaultTransformer
{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propsValue = tableContext.getPropertyValue();
            if(propsValue != null){
                JSONObject response = new JSONObject();   
                response.put("platform_type", propsValue);
                columnProperties.put("PAYLOAD", response);
                ViewContext vc = tableContext.getViewContext();
                HttpServletRequest request = vc.getRequest();
                String isExport = request.getParameter("isExport");
                // Export is signalled by the isExport request parameter, matched ignoring case; a
                // value whose text is 2 becomes Mac and any other value, such as 1, becomes
                // Windows.
                if(isExport != null && isExport.equalsIgnoreCase("true")){
                    columnProperties.put("VALUE", (propsValue.toString().equalsIgnoreCase("2") ? "Mac" : "Windows"));
                }
            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}
