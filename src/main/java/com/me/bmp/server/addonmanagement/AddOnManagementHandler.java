/*
 * Builds and reads a configuration item's add-on settings inside the DataObject the caller
 * supplies; nothing here writes to the database directly. addManageAddOnPayload checks the
 * requested Binaries ids, then either creates an AddOnManagement row and the
 * AddOnConfigDataItemRel link to it, or updates the linked one and drops its old
 * AddOnManagementBinaries rows. It then adds one binaries row per distinct id and passes the form
 * to NativeHostsHandler. getAddOnSettings reads these rows back for the first linked item.
 */
package com.me.bmp.server.addonmanagement;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.nativehosts.NativeHostsHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add-on management payload: per item an AddOnManagement row (BINARY_PERMISSION, what is done
 * with the add-ons listed) with its add-ons (Binaries ids), linked to the item through
 * AddOnConfigDataItemRel, and the item's native messaging hosts.
 */
public class AddOnManagementHandler {

    /** Adds or replaces the item's rows in the form's data_object; CONFIG_DATA_ITEM_ID is a holder for a new item. */
    public void addManageAddOnPayload(JSONObject dynaForm) throws Exception {
        DataObject dataObject = (DataObject) dynaForm.get("data_object");
        Object itemId = dynaForm.get("CONFIG_DATA_ITEM_ID");
        // The ids come from BINARY_IDS as Longs, so the check against the Binaries table compares
        // like with like.
        List binaryIds = JSONUtil.getInstance().convertLongJSONArrayTOList(dynaForm.getJSONArray("BINARY_IDS"));
        Criteria known = new Criteria(Column.getColumn("Binaries", "BINARY_ID"), binaryIds.toArray(), QueryConstants.IN);
        // Both an empty list and any id missing from Binaries are rejected: with [3, 7] where only
        // 3 exists, containsAll fails and the request gets BAD_REQUEST before anything in the
        // DataObject is changed.
        if (binaryIds.isEmpty() || !DBUtil.getColumnValuesAsList(DataAccess.get("Binaries", known).getRows("Binaries"), "BINARY_ID").containsAll(binaryIds)) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "Unknown or no add-ons: " + binaryIds);
        }
        // An id held in a UniqueValueHolder belongs to an item not yet saved, which cannot have a
        // link row, so the lookup is skipped and the create branch runs.
        Row rel = itemId instanceof UniqueValueHolder ? null : dataObject.getRow("AddOnConfigDataItemRel", equal("AddOnConfigDataItemRel", "CONFIG_DATA_ITEM_ID", itemId));
        Row addOn;
        if (rel == null) {
            addOn = new Row("AddOnManagement");
            addOn.set("BINARY_PERMISSION", dynaForm.getInt("BINARY_PERMISSION"));
            // The AddOnManagement row is added before the link row, because the link copies the
            // ADD_ON_MANAGEMENT_ID the new row holds.
            dataObject.addRow(addOn);
            rel = new Row("AddOnConfigDataItemRel");
            rel.set("CONFIG_DATA_ITEM_ID", itemId);
            rel.set("ADD_ON_MANAGEMENT_ID", addOn.get("ADD_ON_MANAGEMENT_ID"));
            dataObject.addRow(rel);
        } else {
            addOn = dataObject.getRow("AddOnManagement", equal("AddOnManagement", "ADD_ON_MANAGEMENT_ID", rel.get("ADD_ON_MANAGEMENT_ID")));
            addOn.set("BINARY_PERMISSION", dynaForm.getInt("BINARY_PERMISSION"));
            dataObject.updateRow(addOn);
            // The old add-on rows are deleted so that the list sent now replaces the stored list
            // rather than adding to it.
            dataObject.deleteRows("AddOnManagementBinaries", equal("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID", addOn.get("ADD_ON_MANAGEMENT_ID")));
        }
        // The HashSet drops repeated ids, so [3, 3] adds one row and not two rows with the same
        // pair.
        for (Object binaryId : new HashSet(binaryIds)) {
            Row binary = new Row("AddOnManagementBinaries");
            binary.set("ADD_ON_MANAGEMENT_ID", addOn.get("ADD_ON_MANAGEMENT_ID"));
            binary.set("BINARY_ID", binaryId);
            dataObject.addRow(binary);
        }
        new NativeHostsHandler().addNativeHostPolicy(dynaForm);
    }

    /** The first item's settings in the shape of the form: BINARY_PERMISSION, BINARY_IDS and NATIVE_HOSTS. */
    public JSONObject getAddOnSettings(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONObject settings = new JSONObject();
        // Only the first link row is read; with no link the result is an empty object, not an
        // error.
        Row rel = dataObject.getFirstRow("AddOnConfigDataItemRel");
        if (rel == null) {
            return settings;
        }
        Object addOnId = rel.get("ADD_ON_MANAGEMENT_ID");
        settings.put("BINARY_PERMISSION", dataObject.getValue("AddOnManagement", "BINARY_PERMISSION", equal("AddOnManagement", "ADD_ON_MANAGEMENT_ID", addOnId)));
        settings.put("BINARY_IDS", column(dataObject.getRows("AddOnManagementBinaries", equal("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID", addOnId)), "BINARY_ID"));
        Object itemId = rel.get("CONFIG_DATA_ITEM_ID");
        Row nativeConfig = dataObject.getRow("NativeMessagingConfigRel", equal("NativeMessagingConfigRel", "CONFIG_DATA_ITEM_ID", itemId));
        // NATIVE_HOSTS is present only when the item has a NativeMessagingConfigRel row; otherwise
        // the key is left out.
        if (nativeConfig != null) {
            settings.put("NATIVE_HOSTS", new JSONObject().put("NATIVE_PERMISSION", nativeConfig.get("NATIVE_MESSAGING_PERMISSION"))
                    .put("NATIVE_IDS", column(dataObject.getRows("NativeMessagingIdRel", equal("NativeMessagingIdRel", "CONFIG_DATA_ITEM_ID", itemId)), "ID")));
        }
        return settings;
    }

    /**
     * Collects one column of the given rows into a JSON array, in the order the rows come.
     */
    private static JSONArray column(Iterator rows, String column) {
        return new JSONArray(DBUtil.getColumnValuesAsList(rows, column));
    }
}
