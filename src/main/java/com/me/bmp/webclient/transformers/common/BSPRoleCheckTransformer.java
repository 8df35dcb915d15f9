/*
 * Decides per table column whether it renders. Only the ACTION column of the views
 * customgroupcomputersummary and profilemanagedcomputers needs Configurations_Write or
 * AddOnMgmt_Write. Every other column keeps the authorization flag true, and the flag is then
 * combined with DefaultTransformer's own check.
 */
package com.me.bmp.webclient.transformers.common;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;

public class BSPRoleCheckTransformer extends DefaultTransformer {

    @Override
    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
        boolean isRoleAuthorized = Boolean.TRUE;
        ViewContext viewCtx = tableContext.getViewContext();
        String viewname = viewCtx.getUniqueId();
        String columnAlias = tableContext.getPropertyName();
        if(viewname.equals("customgroupcomputersummary")) {
           // equalsIgnoreCase lets "action" or "Action" match as well.
           if(columnAlias.equalsIgnoreCase("ACTION")) {
               isRoleAuthorized = isRoleExist("Configurations_Write") || isRoleExist("AddOnMgmt_Write");
           }
        } else if(viewname.equals("profilemanagedcomputers")) {
            if(columnAlias.equalsIgnoreCase("ACTION")) {
                isRoleAuthorized = isRoleExist("Configurations_Write") || isRoleExist("AddOnMgmt_Write");
            }
        }
        // Because && short-circuits, the parent check runs only when the role check passed.
        return isRoleAuthorized && super.canRenderColumn(tableContext);
    }

    /**
     * Passes the role name to the web client's auth implementation and returns its answer.
     */
    private Boolean isRoleExist(String roleName) {
        return WebClientUtil.getAuthImpl().userExists(roleName);
    }

}
