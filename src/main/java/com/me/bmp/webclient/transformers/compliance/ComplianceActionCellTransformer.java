/*
 * Adds a JSON payload to a compliance table cell, holding the cell's raw value under the
 * policyType key. The parent rendering runs first, and then the payload is attached to the cell's
 * rendered attributes. A null value leaves the cell without a payload.
 */
package com.me.bmp.webclient.transformers.compliance;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComplianceActionCellTransformer extends RolecheckerTransformer
{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    @Override
    public void renderCell(final TransformerContext tableContext)
    {
        try {
            super.renderCell(tableContext);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            final String columnAlias = tableContext.getPropertyName();
            final Object propsValue = tableContext.getPropertyValue();
            if(propsValue != null)
            {
                logger.log(Level.FINE,"propsValue value and columnalais value is {0},{1} ", new Object[]{propsValue.toString(), columnAlias});
                 JSONObject json=new JSONObject();
                 // The value goes into the payload unchanged, with no type conversion or
                 // formatting.
                 json.put("policyType", propsValue);
                 columnProperties.put("PAYLOAD", json);
            }
        
         } 
        catch (Exception ex) 
            {
                // Any failure is logged and swallowed, so no exception leaves renderCell, and the
                // cell keeps whatever attributes were set before the failure.
                logger.log(Level.SEVERE, "Exception while render cell....",ex);
            }  

    }
    
}
