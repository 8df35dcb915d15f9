/*
 * Decides menu item visibility for the client-rendered menu. handleMenuItem returns 1 to show an
 * item and 0 to hide it. Only AddDevice and RemoveDevice are gated by roles. The other handler
 * hooks do nothing or return null.
 */
package com.me.bmp.webclient.transformers.common;

import com.adventnet.client.action.web.MenuActionConstants;
import com.adventnet.client.components.action.web.CSRMenuHandler;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;

import org.json.JSONObject;

public class DefaultMenuHandler implements CSRMenuHandler, MenuActionConstants {

    public void initMenuHandler(ViewContext viewContext) {

    }

    /**
     * Example: a user with BSPConfigurations_Write but also BSPComponent_Role gets 0, and the same
     * user without the component role gets 1. Every other menu ID gets 1, and a null menuItemID
     * throws at equals.
     */
    public int handleMenuItem(String menuItemID, ViewContext vc, TransformerContext tc) {
        Boolean isRoleAuthorized = Boolean.TRUE;
        Boolean isBSPAddon = Boolean.FALSE;
        if (menuItemID.equals("AddDevice") || menuItemID.equals("RemoveDevice")) {
            isRoleAuthorized = isRoleExist("BSPAddOnMgmt_Write") || isRoleExist("BSPConfigurations_Write");
            // Holding BSPComponent_Role hides both items even when a write role is present.
            isBSPAddon = isRoleExist("BSPComponent_Role");
        }

        // 1 shows the menu item, 0 hides it
        return (isRoleAuthorized && !isBSPAddon) ? 1 : 0;
    }

    public JSONObject getExtraOptions(String optionName, ViewContext viewContext,
                                      TransformerContext transformerContext) throws Exception {
        return null;
    }

    public JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext tc) throws Exception {
        return null;
    }

    private Boolean isRoleExist(String roleName) {
        return WebClientUtil.getAuthImpl().userExists(roleName);
    }
}
