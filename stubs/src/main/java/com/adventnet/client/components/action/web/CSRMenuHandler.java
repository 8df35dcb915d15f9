/* Stands in for the host's web-client framework: decides per menu item (1 show, 0 hide). */
package com.adventnet.client.components.action.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

public interface CSRMenuHandler {
    void initMenuHandler(ViewContext viewContext);

    int handleMenuItem(String menuItemID, ViewContext vc, TransformerContext tc);

    JSONObject getExtraOptions(String optionName, ViewContext viewContext, TransformerContext transformerContext) throws Exception;

    JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext tc) throws Exception;
}
