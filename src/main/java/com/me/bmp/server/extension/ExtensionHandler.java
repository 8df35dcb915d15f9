/*
 * Maps extension permission names to their ids and keeps the permission ids each payload item
 * allows in AllowedExtensionPermissions. Reads return the ids as a JSONArray, and the update
 * replaces an item's whole set in one write.
 */
package com.me.bmp.server.extension;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The extension permissions an extension profile allows, kept per payload item.
 */
public class ExtensionHandler {

    /**
     * Rows pair a payload item with one permission id.
     */
    private static final String TABLE = "AllowedExtensionPermissions";

    public Long getPermissionId(String permission) throws Exception {
        // Looks the name up in ExtensionPermissions; an unknown name is rejected with 400.
        Object id = DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", permission, "PERMISSIONS_ID");
        if (id == null) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "Unknown extension permission: " + permission);
        }
        return (Long) id;
    }

    /** The permission ids now allowed for config_data_item_id. */
    public JSONArray getAllowedExtensionPermissions(JSONObject json) throws Exception {
        // Collects PERMISSIONS_ID from every row stored for the item.
        return new JSONArray(DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB(TABLE, "CONFIG_DATA_ITEM_ID", json.get("config_data_item_id")), "PERMISSIONS_ID"));
    }

    /** Makes allowed_permissions (ids) the whole allowed set of config_data_item_id. */
    public void addOrUpdateAllowedPermissions(JSONObject json) throws Exception {
        Object itemId = json.get("config_data_item_id");
        // Fetches only this item's rows, so clearing the DataObject below affects no other item.
        DataObject dataObject = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "CONFIG_DATA_ITEM_ID"), itemId, QueryConstants.EQUAL));
        // Clearing first and adding afterwards lets one update delete the old set and insert the
        // new one.
        dataObject.deleteRows(TABLE, null);
        JSONArray permissions = json.getJSONArray("allowed_permissions");
        for (int i = 0; i < permissions.length(); i++) {
            // Skips an id already added in this loop, so [3, 3, 5] yields rows for 3 and 5.
            if (dataObject.getRow(TABLE, new Criteria(Column.getColumn(TABLE, "PERMISSIONS_ID"), permissions.getLong(i), QueryConstants.EQUAL)) == null) {
                Row row = new Row(TABLE);
                row.set("CONFIG_DATA_ITEM_ID", itemId);
                row.set("PERMISSIONS_ID", permissions.getLong(i));
                dataObject.addRow(row);
            }
        }
        // An empty allowed_permissions array leaves the item with no allowed permissions.
        DataAccess.update(dataObject);
    }
}
