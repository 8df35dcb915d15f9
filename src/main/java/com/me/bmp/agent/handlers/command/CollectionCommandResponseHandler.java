/*
 * Applies a device's reported result for one collection. It finds the CollnToResources row for the
 * pair of collection and device, sets its status, remarks and applied time from the response,
 * persists it, and then clears the collection's install command for that device. A response for a
 * pair with no row changes nothing.
 */
package com.me.bmp.agent.handlers.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.status.StatusConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A device's result for a collection: CommandResponse.ResponseData holds {CollectionID, Status
 * ("Success" or another word for a failure), Remarks}. The device's CollnToResources row takes the
 * status and the time, and the collection's install command is no longer pending for the device.
 */
public class CollectionCommandResponseHandler {
    /**
     * Status written for a successful result; a failure writes StatusConstants.FAILED instead.
     */
    public static final int APPLIED = 6;
    private static final Logger logger = Logger.getLogger("BSPCollectionStatusLogger");

    public void processResponse(JSONObject dataObj) throws Exception {
        Long resourceId = dataObj.getLong("RESOURCE_ID");
        JSONObject response = dataObj.getJSONObject("CommandResponse").getJSONObject("ResponseData");
        Long collectionId = response.getLong("CollectionID");
        // The match ignores case, so "SUCCESS" counts as applied; a missing Status reads as "" and
        // counts as a failure.
        boolean applied = "Success".equalsIgnoreCase(response.optString("Status"));
        Criteria cri = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        DataObject dO = DataAccess.get("CollnToResources", cri);
        // Without an association the method returns before the clear at the end, so that device's
        // command for the collection stays pending.
        if (dO.isEmpty()) {
            logger.log(Level.WARNING, "Collection {0} is not associated with {1}; response ignored", new Object[]{collectionId, resourceId});
            return;
        }
        Row row = dO.getFirstRow("CollnToResources");
        row.set("STATUS", applied ? APPLIED : StatusConstants.FAILED);
        // Remarks sent by the device are stored as given; without them a fixed key for the success
        // or failure case is stored.
        row.set("REMARKS", response.optString("Remarks", applied ? "dc.db.mdm.collection.Successfully_applied_the_policy" : "dc.db.mdm.collection.Failed_to_apply_the_policy"));
        row.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
        dO.updateRow(row);
        DataAccess.update(dO);
        // The command is cleared only after the row is persisted, so if the update throws, the
        // command stays pending. Collection 42 gives the key "InstallProfile;Collection=42".
        BMPCommandRepository.getInstance().clearCommandFromDevice(String.valueOf(resourceId), resourceId, "InstallProfile;Collection=" + collectionId);
    }
}
