/*
 * Hides a column's cells for policies flagged as moved to trash; otherwise the parent role check
 * decides.
 */
package com.me.bmp.webclient.transformers.policies;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

public class PolicyTrashTransformer extends RolecheckerTransformer{
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        Object trashFlag = tableContext.getAssociatedPropertyValue("Profile.IS_MOVED_TO_TRASH");
        // A missing trash flag allows rendering without consulting the parent role check.
        if(trashFlag==null)
            return true;
        boolean isTrash=(Boolean) trashFlag;
        if(isTrash)
            return false;
        else
            return super.checkIfColumnRendererable(tableContext);
    }
}
