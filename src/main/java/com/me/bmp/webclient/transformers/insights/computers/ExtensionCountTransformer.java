/*
 * Wraps a non-null extension count from the table cell in a JSON payload under extension_count and
 * attaches it to the cell as PAYLOAD. The value goes in as it is, with no parsing or formatting,
 * so the payload carries whatever type the column holds. A null count leaves the cell without a
 * payload.
 */
package com.me.bmp.webclient.transformers.insights.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExtensionCountTransformer extends RolecheckerTransformer{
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
                                 response.put("extension_count", propsValue);
                                 columnProperties.put("PAYLOAD", response);     
                              }
                          } 
                          catch (Exception e)
                          {
                                  // A failure in the parent rendering or in the put is logged and
                                  // swallowed, so no exception leaves renderCell.
                                  logger.log(Level.SEVERE, "Exception while render cell....",e);
                          }
                  }
}
