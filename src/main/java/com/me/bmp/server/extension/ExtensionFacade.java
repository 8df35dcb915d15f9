/*
 * Lists the extensions installed on the customer's computers, one entry per EXTENSION_ID. It joins
 * install rows to ExtensionDetails and ExtensionGroups on a query scoped by InvQueryUtil, then
 * adds optional filters on name, browser type and extension type. InvQueryUtil.page sorts the
 * entries by name, pages them under "extensions" and attaches the computers of each entry.
 */
package com.me.bmp.server.extension;

import com.me.bmp.util.BMPCriteria;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.bmp.server.inv.util.InvQueryUtil;

import org.json.JSONObject;

/**
 * Extensions installed on the customer's computers, one entry per extension version, filtered by
 * "search" (name), "browser_type" and "type" (extension type), paged.
 */
public class ExtensionFacade {

    public JSONObject get(JSONObject request) throws Exception {
        SelectQuery sq = InvQueryUtil.scoped("ResourceToExtensions", "MANAGED_RESOURCE_ID", false);
        InvQueryUtil.join(sq, "ResourceToExtensions", "EXTENSION_ID", "ExtensionDetails", "EXTENSION_ID");
        InvQueryUtil.join(sq, "ExtensionDetails", "EXTENSION_GROUP_ID", "ExtensionGroups", "EXTENSION_GROUP_ID");
        // optString gives an empty string when "search" is absent, so a missing or empty search
        // adds no filter.
        if (!request.optString("search").isEmpty()) {
            InvQueryUtil.and(sq, new Criteria(Column.getColumn("ExtensionDetails", "NAME"), request.getString("search"), QueryConstants.CONTAINS, false));
        }
        if (request.has("browser_type")) {
            // A present but non-integer browser_type makes getInt throw JSONException.
            InvQueryUtil.and(sq, BMPCriteria.equal("ExtensionGroups", "BROWSER_TYPE", request.getInt("browser_type")));
        }
        if (request.has("type")) {
            InvQueryUtil.and(sq, BMPCriteria.equal("ExtensionGroups", "EXTENSION_TYPE", request.getString("type")));
        }
        // The columns are aliased to the JSON keys the entries carry, such as extension_name and
        // browser_type.
        return InvQueryUtil.page(sq, Column.getColumn("ExtensionDetails", "EXTENSION_ID"), request, "extensions", new SortColumn("ExtensionDetails", "NAME", true),
                InvQueryUtil.computers("ResourceToExtensions", "MANAGED_RESOURCE_ID"),
                Column.getColumn("ExtensionDetails", "EXTENSION_ID", "extension_id"), Column.getColumn("ExtensionDetails", "NAME", "extension_name"),
                Column.getColumn("ExtensionDetails", "VERSION", "version"), Column.getColumn("ExtensionGroups", "ID", "id"),
                Column.getColumn("ExtensionGroups", "BROWSER_TYPE", "browser_type"), Column.getColumn("ExtensionGroups", "EXTENSION_TYPE", "extension_type"));
    }
}
