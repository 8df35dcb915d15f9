/*
 * Renders a plugin signature column. After the inherited role-checked rendering it builds a JSON
 * object holding the lower-cased signature text as plugin_type. Render type 4 receives that object
 * as PAYLOAD, while other render types instead get a localized label as the cell VALUE.
 */
package com.me.bmp.webclient.transformers.plugins;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PluginsSignatureTransformer extends RolecheckerTransformer {
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
	@Override
	public void renderCell(TransformerContext tableContext) {
		try{
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// A null value makes toLowerCase throw; the catch below logs it and the cell gets
			// neither PAYLOAD nor VALUE.
			String sign = (String)tableContext.getPropertyValue();
                        JSONObject json = new JSONObject();
                        json.put("plugin_type", sign.toLowerCase());
                        int reportType = tableContext.getViewContext().getRenderType();
                        // render type 4 gets only the payload, others get a localized label
                        if (reportType == 4){
                            columnProperties.put("PAYLOAD", json);
                        } else if (sign.equalsIgnoreCase("UnSigned")) {
				columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.unsecure"));
			} else if (sign.equalsIgnoreCase("Signed")) {
				columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.secure"));
			} else {
				columnProperties.put("VALUE", I18N.getMsg("bmp.common.plugins.unknown"));
			}
		}catch(Exception e){
            logger.log(Level.SEVERE, "Exception while render cell....", e);
		}
	}
	
}
