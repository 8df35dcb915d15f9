/*
 * Builds a JSON payload for a downloads table cell. The payload combines the cell's web domain
 * value with the URL paths of the download domain and the referrer domain, which are read from
 * associated columns. It is attached under PAYLOAD after the parent rendering, and any exception
 * is logged and not rethrown.
 */
package com.me.bmp.webclient.transformers.downloads;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DownloadURLpathTransformer extends RolecheckerTransformer
{
    private Logger logger = Logger.getLogger("MDMConfigLogger");
    @Override
    public void renderCell(final TransformerContext tableContext) throws Exception 
    {
        try {
            super.renderCell(tableContext);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            final Object propsValue = tableContext.getPropertyValue();
            final Object downloadurl = tableContext.getAssociatedPropertyValue("WebdomainDetails.URL_PATH");
            final Object referralurl = tableContext.getAssociatedPropertyValue("ReferrerDomainDetails.URL_PATH");
            // There is no null check: with org.json, putting a null value removes the key, so an
            // absent column leaves that key out of the payload.
            final JSONObject json = new JSONObject();
            json.put("downloadurl",downloadurl);
            json.put("webdomain",propsValue);
            json.put("referralurl",referralurl);
            columnProperties.put("PAYLOAD", json);
        } 
        catch (Exception ex) 
          {
                logger.log(Level.SEVERE, "Exception while render cell....",ex);
            }  
    }
    
}
