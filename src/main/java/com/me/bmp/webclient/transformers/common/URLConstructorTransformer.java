/*
 * Renders a cell as a full URL. After the role-checking parent renders the cell, it joins
 * WEB_DOMAIN_NAME, "/", the cell value and an optional "?" plus URL_PARAMS. It then prefixes a
 * scheme chosen by the PROTOCOL code and stores the result as the VALUE rendered attribute. Any
 * exception is logged, leaving whatever the parent rendered.
 */
package com.me.bmp.webclient.transformers.common;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class URLConstructorTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger(URLConstructorTransformer.class.getName());

    public void renderCell(TransformerContext tableContext){
        try{
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();

            Object propsValue = tableContext.getPropertyValue();
            // Both reads run before the null check on the cell value, so a null domain or a null
            // PROTOCOL throws here and is only logged.
            String domain = tableContext.getAssociatedPropertyValue("WEB_DOMAIN_NAME").toString();
            int protocolCode  = (Integer) tableContext.getAssociatedPropertyValue("PROTOCOL");

            if ( propsValue != null){
                String value = new StringBuilder().append(domain).append("/").append(propsValue.toString()).toString();
                if(tableContext.getAssociatedPropertyValue("URL_PARAMS") != null) {
                    value  =  new StringBuilder().append(value).append("?").append(tableContext.getAssociatedPropertyValue("URL_PARAMS").toString()).toString();
                }
                // Only codes 1, 2, 4 and 8 add a scheme; any other code leaves the URL without
                // one.
                switch ( protocolCode ){
                    case 1: value = "http://" + value ;
                        break;
                    case 2: value = "https://" + value ;
                        break;
                    case 4 : value = "ftp://" + value ;
                        break;
                    case 8: value = "smtp://" + value;
                        break;
                }

                // Writes into the map returned by getRenderedAttributes, overriding the VALUE the
                // parent rendered.
                columnProperties.put("VALUE", value);
            }
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }

}
