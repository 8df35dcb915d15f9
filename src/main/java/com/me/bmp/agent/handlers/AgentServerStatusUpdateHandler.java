/*
 * Records a device agent's status report on the device's ManagedResourceBsp row: it finds the row
 * by RESOURCE_ID, stamps the report time, copies AgentStatus into INSTALLATION_STATUS when the
 * report carries one, and writes the row back.
 */
package com.me.bmp.agent.handlers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Records what a device's agent reports about itself, {RESOURCE_ID, AgentStatus (one of the agent
 * codes of StatusConstants)}, and when it last reported.
 */
public class AgentServerStatusUpdateHandler {
    private static final Logger logger = Logger.getLogger("BSPAgentStatusUpdateLogger");

    public void processData(JSONObject statusData) throws Exception {
        Long resourceId = statusData.getLong("RESOURCE_ID");
        DataObject dO = DataAccess.get("ManagedResourceBsp", new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        // A RESOURCE_ID with no ManagedResourceBsp row is only logged, so a report from an
        // unmanaged device writes nothing.
        if (dO.isEmpty()) {
            logger.log(Level.WARNING, "Agent status of {0} ignored: not a managed device", resourceId);
            return;
        }
        Row device = dO.getFirstRow("ManagedResourceBsp");
        // The access time is stamped on every accepted report, even one without AgentStatus, so a
        // bare report still counts as contact.
        device.set("LAST_ACCESS_TIME", System.currentTimeMillis());
        if (statusData.has("AgentStatus")) {
            device.set("INSTALLATION_STATUS", statusData.getInt("AgentStatus"));
        }
        // updateRow marks the changed row in the DataObject, and DataAccess.update then persists
        // it; leaving out updateRow would leave nothing for update to write.
        dO.updateRow(device);
        DataAccess.update(dO);
    }
}
