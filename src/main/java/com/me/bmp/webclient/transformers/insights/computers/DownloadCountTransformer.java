/*
 * Wraps a non-null download count from the table cell in a JSON payload under DOWNLOADCOUNT and
 * attaches it to the cell as PAYLOAD. The count goes in unchanged. A null count leaves the cell
 * without a payload, and any exception during rendering is logged and not rethrown.
 */
package com.me.bmp.webclient.transformers.insights.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DownloadCountTransformer extends RolecheckerTransformer
{
    public Logger logger = Logger.getLogger(DownloadCountTransformer.class.getName());
    @Override
    public void renderCell(TransformerContext tc){
        try {
            super.renderCell(tc);
            HashMap columnProperties = tc.getRenderedAttributes();
            Object propsValue = tc.getPropertyValue();
            if (propsValue != null)
            {
               JSONObject response= new  JSONObject();
               response.put("DOWNLOADCOUNT", propsValue);
               columnProperties.put("PAYLOAD", response);     
            }
        } 
        catch (Exception e)
        {
                logger.log(Level.SEVERE, "Exception while render cell....",e);
        }
        }
    

}
