/*
 * Translates a numeric agent installation status code in a table cell into localized display text.
 * After the parent rendering, the code is matched against the status constants, and the message
 * for the matching key is fetched through I18N and stored as the cell's VALUE. Codes outside the
 * handled set show as "----", and a null value leaves VALUE unset.
 */
package com.me.bmp.webclient.transformers.computers;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.bmp.server.status.StatusConstants;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallationStatusTransformer extends RolecheckerTransformer{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public void renderCell(TransformerContext tc){
        try {
            super.renderCell(tc);
            HashMap columnProperties = tc.getRenderedAttributes();
            Object propsValue = tc.getPropertyValue();
            String status="";
              if (propsValue != null) 
              {
                  // Agent installation status codes
                  switch((Integer)propsValue)
                  {
                      case 	StatusConstants.AGENT_YET_TO_INSTALL:
                          status  = I18N.getMsg("bmp.addon.AGENT_YET_TO_INSTALL");
                            break;
                    case  StatusConstants.AGENT_INSTALLED:
                          // The installed and uninstalled states use message keys from the dc.inv
                          // group instead of the bmp.addon group used by the other cases.
                          status  = I18N.getMsg("dc.inv.ENABLED_RULE");
                            break;
                    case StatusConstants.AGENT_UNINSTALLED:
                          status  = I18N.getMsg("dc.inv.DISABLED_RULE");
                           break;
                    case StatusConstants.AGENT_YET_TO_UNINSTALL:
                          status  = I18N.getMsg("bmp.addon.AGENT_YET_TO_UNINSTALL");
                           break; 
                    case StatusConstants.AGENT_INSTALLATION_FAILURE:
                          status  = I18N.getMsg("bmp.addon.AGENT_FAILED_TO_ENABLE");
                           break; 
                    case StatusConstants.AGENT_UNINSTALLATION_FAILURE:
                          status  = I18N.getMsg("bmp.addon.AGENT_UNINSTALLATION_FAILURE");
                           break; 
                    case StatusConstants.AGENT_UPGRADE_FAILURE:
                          status  = I18N.getMsg("bmp.addon.AGENT_UPGRADE_FAILURE");
                           break;
                    case StatusConstants.AGENT_UPGRADE_INPROGRESS:
                          status  = I18N.getMsg("bmp.addon.AGENT_UPGRADE_INPROGRESS");
                           break;      
                    // Any code without a case here, including any other StatusConstants value,
                    // gets the placeholder text.
                    default:
                          status  = "----";
                      
                  }
               columnProperties.put("VALUE", status);                  
              }
        } 
        catch (Exception e)
        {
                // Errors from the parent rendering or the message lookup are logged and not
                // rethrown.
                logger.log(Level.SEVERE, "Exception while render cell....",e);
        }
    }

}
