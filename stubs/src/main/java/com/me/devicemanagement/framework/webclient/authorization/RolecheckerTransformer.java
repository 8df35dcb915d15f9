/*
 * Stands in for the host's web-client framework: a column shows only to a user holding one of
 * the roles its view definition lists as "<view>.roles.<column>" (none listed: everyone).
 */
package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.WebClientUtil;

public class RolecheckerTransformer extends DefaultTransformer {
    @Override
    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
        return super.canRenderColumn(tableContext) && checkIfColumnRendererable(tableContext);
    }

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String roles = tableContext.getViewContext().getModel().get("roles." + tableContext.getPropertyName());
        if (roles == null) {
            return true;
        }
        for (String role : roles.split(",")) {
            if (WebClientUtil.getAuthImpl().userExists(role.trim())) {
                return true;
            }
        }
        return false;
    }
}
