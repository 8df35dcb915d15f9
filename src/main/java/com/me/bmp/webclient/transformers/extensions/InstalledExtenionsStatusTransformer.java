/*
 * Attaches the extension state from an associated column of an installed-extensions row to the
 * cell as a JSON payload under extensionstatus. The cell's own value is not used. A null state
 * leaves the key out of the payload, because org.json drops a key when its value is null on put.
 */
package com.me.bmp.webclient.transformers.extensions;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InstalledExtenionsStatusTransformer extends RolecheckerTransformer{

    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(final TransformerContext tableContext) throws Exception 
    {
        try {
            super.renderCell(tableContext);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            final Object extensionstatus = tableContext.getAssociatedPropertyValue("InstalledExtensionDetailsInResource.EXTN_STATE");
            final JSONObject json = new JSONObject();
            json.put("extensionstatus",extensionstatus);
            columnProperties.put("PAYLOAD", json);
        } 
        catch (Exception ex) 
          {
                // Failures are logged and not rethrown, so the cell keeps whatever attributes were
                // set before the error.
                logger.log(Level.SEVERE, "Exception while render cell....",ex);
            }  
    
    }
}
