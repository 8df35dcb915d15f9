/*
 * Filters the ResourceToExtensions scope from InvQueryUtil.scoped, joined to installation details
 * and permissions, to records with a listed permission id and an install type other than "admin"
 * or "Whitelist". The same filtered query is counted twice, once per reported column.
 */
package com.me.bmp.server.permissions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.bmp.server.inv.util.InvQueryUtil;

import org.json.JSONObject;

/**
 * Extensions on the customer's managed computers, not installed by the admin or a whitelist, that
 * hold a dangerous permission (the ids the compliance extension report checks).
 */
public class PermissionFacade {

    private static final Long[] DANGEROUS_PERMISSIONS = {28L, 55L, 36L};

    public JSONObject getDangerousPermissionCount(JSONObject request) throws Exception {
        SelectQuery sq = InvQueryUtil.scoped("ResourceToExtensions", "MANAGED_RESOURCE_ID", true);
        InvQueryUtil.join(sq, "ResourceToExtensions", "RES_TO_EXTN_ID", "InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID");
        InvQueryUtil.join(sq, "ResourceToExtensions", "RES_TO_EXTN_ID", "InstalledExtensionPermissionsInResource", "RES_TO_EXTN_ID");
        // Both conditions are joined with and, so a record must meet both to be counted.
        InvQueryUtil.and(sq, new Criteria(Column.getColumn("InstalledExtensionPermissionsInResource", "EXTN_PERMISSIONS"), DANGEROUS_PERMISSIONS, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), new String[]{"admin", "Whitelist"}, QueryConstants.NOT_IN)));
        // extension_count counts by EXTENSION_ID and dangerous_permission_count by RES_TO_EXTN_ID;
        // only the counted column differs.
        int extensions = InvQueryUtil.count(sq, Column.getColumn("ResourceToExtensions", "EXTENSION_ID"));
        return new JSONObject().put("dangerous_permission_count", InvQueryUtil.count(sq, Column.getColumn("ResourceToExtensions", "RES_TO_EXTN_ID")))
                .put("extension_count", extensions);
    }
}
