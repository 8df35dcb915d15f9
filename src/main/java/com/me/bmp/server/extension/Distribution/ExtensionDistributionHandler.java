/*
 * Handles a profile item's extension-distribution payload in ExtensionDistributionConfigRel. On
 * save it checks the requested extension group ids against the current customer and rewrites the
 * item's rows inside the form's DataObject; writing that object is left to the caller. On read it
 * takes the ids of the first item, and for a profile it first merges every configuration of the
 * recent collection. createPayload turns ExtensionGroups and ExtensionPermissions rows into the
 * published CommonPayload, and publishing is passed to BMPProfileConfigHandler.
 */
package com.me.bmp.server.extension.Distribution;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extension distribution payload: the extensions (ExtensionGroups ids) an item installs, and the
 * payload published for them, which the registry names this class the transformer of.
 */
public class ExtensionDistributionHandler {

    /**
     * Links a payload item to each extension group it installs.
     */
    private static final String TABLE = "ExtensionDistributionConfigRel";

    /** Replaces the item's extensions in the form's data_object by EXTENSION_GROUP_IDS; CONFIG_DATA_ITEM_ID is a holder for a new item. */
    public void addOrUpdateExtensionPayload(JSONObject dynaForm) throws Exception {
        DataObject dataObject = (DataObject) dynaForm.get("data_object");
        Object itemId = dynaForm.get("CONFIG_DATA_ITEM_ID");
        List ids = JSONUtil.getInstance().convertLongJSONArrayTOList(dynaForm.getJSONArray("EXTENSION_GROUP_IDS"));
        // Limiting the lookup to the current customer makes another customer's ids count as
        // unknown.
        Criteria known = new Criteria(Column.getColumn("ExtensionGroups", "EXTENSION_GROUP_ID"), ids.toArray(), QueryConstants.IN)
                .and(equal("ExtensionGroups", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId()));
        // Every requested id must be found: with [4, 4, 9] and only 4 on record the request is
        // rejected with 400, and an empty list is rejected as well.
        if (ids.isEmpty() || !DBUtil.getColumnValuesAsList(DataAccess.get("ExtensionGroups", known).getRows("ExtensionGroups"), "EXTENSION_GROUP_ID").containsAll(ids)) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "Unknown or no extensions: " + ids);
        }
        // A UniqueValueHolder stands for an item not yet stored, which has no old rows; a stored
        // item loses its old rows, so the request becomes its whole set.
        if (!(itemId instanceof UniqueValueHolder)) {
            dataObject.deleteRows(TABLE, equal(TABLE, "CONFIG_DATA_ITEM_ID", itemId));
        }
        // The HashSet drops repeated ids so each item-extension pair is added once; the list order
        // is not kept.
        for (Object id : new HashSet(ids)) {
            Row row = new Row(TABLE);
            row.set("CONFIG_DATA_ITEM_ID", itemId);
            row.set("EXTENSION_GROUP_ID", id);
            dataObject.addRow(row);
        }
    }

    /** EXTENSION_GROUP_IDS of the first item of data_object. */
    public JSONObject getExtensionPayloadDetails(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        // Only the first item's id is used, so rows of other items in the same DataObject are
        // ignored.
        Object itemId = dataObject.getFirstValue(TABLE, "CONFIG_DATA_ITEM_ID");
        JSONArray ids = new JSONArray();
        Iterator rows = dataObject.getRows(TABLE, equal(TABLE, "CONFIG_DATA_ITEM_ID", itemId));
        while (rows.hasNext()) {
            ids.put(((Row) rows.next()).get("EXTENSION_GROUP_ID"));
        }
        return new JSONObject().put("EXTENSION_GROUP_IDS", ids);
    }

    /** The extension payload of the profile's recent collection, with its config_data_item_id. */
    public JSONObject getExtensionDetailsForProfile(Long profileId) throws Exception {
        DataObject dataObject = DataAccess.constructDataObject();
        // Merges every configuration of the recent collection into one DataObject so the extension
        // rows can be read in one place.
        for (DataObject configDO : BMPConfigUtil.getConfigurations(BSPProfileHandler.getRecentProfileCollectionID(profileId))) {
            dataObject.merge(configDO);
        }
        JSONObject details = getExtensionPayloadDetails(new JSONObject().put("data_object", dataObject));
        // Takes the item id from the same first row the ids were read for.
        return details.put("config_data_item_id", dataObject.getFirstValue(TABLE, "CONFIG_DATA_ITEM_ID"));
    }

    public void publishExtensionInstallation(JSONObject json) throws Exception {
        BMPProfileConfigHandler.publishProfile(json);
    }

    /** The published payload of one extension configuration: each extension's store id and browser, and the allowed permissions. */
    public CommonPayload createPayload(DataObject dataObject) throws Exception {
        JSONArray extensions = new JSONArray();
        // Every ExtensionGroups row present in the DataObject becomes an entry, with its ID and
        // BROWSER_TYPE.
        Iterator rows = dataObject.getRows("ExtensionGroups");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            extensions.put(new JSONObject().put("ExtensionId", row.get("ID")).put("BrowserType", row.get("BROWSER_TYPE")));
        }
        JSONArray permissions = new JSONArray();
        rows = dataObject.getRows("ExtensionPermissions");
        while (rows.hasNext()) {
            // The payload carries permission names from the PERMISSIONS column, not ids.
            permissions.put(((Row) rows.next()).get("PERMISSIONS"));
        }
        CommonPayload payload = new CommonPayload("1.0", "bmp.extension.installation", "com.me.bmp.extension.installation", "Extension Installation");
        payload.setPayloadContent(new JSONObject().put("Extensions", extensions).put("AllowedPermissions", permissions));
        // The item id serves as the payload UUID and must be a Long for the cast.
        payload.setPayloadUUID((Long) dataObject.getFirstValue(TABLE, "CONFIG_DATA_ITEM_ID"));
        return payload;
    }
}
