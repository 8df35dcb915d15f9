/*
 * Wraps a non-null plugin count from the table cell in a JSON payload under plugin_count and
 * attaches it to the cell as PAYLOAD. The value is passed through unchanged. A null count leaves
 * the cell without a payload.
 */
package com.me.bmp.webclient.transformers.insights.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PluginCountTransformer extends RolecheckerTransformer
{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
   
    @Override
    public void renderCell(TransformerContext tc){
                try {
                    super.renderCell(tc);
                    HashMap columnProperties = tc.getRenderedAttributes();
                    Object propsValue = tc.getPropertyValue();
                    if (propsValue != null)
                    {
                       JSONObject response= new  JSONObject();
                       response.put("plugin_count", propsValue);
                       columnProperties.put("PAYLOAD", response);     
                    }
                } 
                catch (Exception e)
                {
                        // Exceptions are logged at SEVERE and not rethrown, so no exception leaves
                        // renderCell.
                        logger.log(Level.SEVERE, "Exception while render cell....",e);
                }
        }
}
