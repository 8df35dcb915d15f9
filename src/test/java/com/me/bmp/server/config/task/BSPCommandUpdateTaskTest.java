/*
 * Checks the per-group summary that BSPCommandUpdateTask builds. A profile's collection is sent to
 * a three-device group, devices answer through CollectionCommandResponseHandler, and each task run
 * updates GroupCollnStatusSummary. The task also keeps its last run time in LastUpdatedTime. When
 * its collection query fails, that stored time must not change.
 */
package com.me.bmp.server.config.task;

import static com.me.bmp.TestDb.addDevices;
import static com.me.bmp.TestDb.addGroup;
import static com.me.bmp.TestDb.addProfile;
import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.profiles.BSPProfileToGroupsDistributionHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

public class BSPCommandUpdateTaskTest {

    /**
     * Builds an agent command response for collection 961 with the given status, as sent from one
     * device.
     */
    private static void respond(long device, String status) throws Exception {
        new CollectionCommandResponseHandler().processResponse(new JSONObject().put("RESOURCE_ID", device)
                .put("CommandResponse", new JSONObject().put("ResponseData", new JSONObject().put("CollectionID", 961).put("Status", status))));
    }

    @Test
    public void theGroupSummaryCountsItsMembersAppliedAndFailedDevices() throws Exception {
        addDevices(161, 162, 163);
        addGroup(501, 161, 162, 163);
        // Collection 961 is the one both respond() and the summary query use.
        addProfile(911, 961, 110);
        Map<String, Object> request = new HashMap<>();
        request.put("group_ids", Arrays.asList(501L));
        // Turns a request holding group_ids into the properties that the group distribution
        // handler takes.
        Properties props = BMPProfileAssociateHandler.getInstance().getDistributionProperties(911L, request, "group_ids", "groupList");
        new BSPProfileToGroupsDistributionHandler().associateCollectionForResource(props);
        respond(161, "Success");
        // Device 163 gives no answer yet.
        respond(162, "Error");

        new BSPCommandUpdateTask().executeTask(new Properties());
        String summary = "SELECT %s FROM GroupCollnStatusSummary WHERE GROUP_ID = 501 AND COLLECTION_ID = 961";
        // Expected: 3 members, 161 applied, 162 failed and 163 still waiting.
        assertEquals(3, sql(String.format(summary, "TOTAL_COUNT")));
        assertEquals(1, sql(String.format(summary, "APPLIED_COUNT")));
        assertEquals(1, sql(String.format(summary, "FAILED_COUNT")));
        assertEquals(1, sql(String.format(summary, "YET_TO_APPLY_COUNT")));
        // The summary's applied time is the newest agent applied time among the collection's
        // devices.
        assertEquals(sql("SELECT MAX(AGENT_APPLIED_TIME) FROM CollnToResources WHERE COLLECTION_ID = 961"), sql(String.format(summary, "LAST_APPLIED_TIME")));

        respond(163, "Success");
        // A second run picks up 163's later answer, so applied rises to 2 and none are left
        // waiting.
        new BSPCommandUpdateTask().executeTask(new Properties());
        assertEquals(2, sql(String.format(summary, "APPLIED_COUNT")));
        assertEquals(0, sql(String.format(summary, "YET_TO_APPLY_COUNT")));
        // After a run that succeeds, the task has stored a run time above zero.
        assertTrue((Long) sql("SELECT UPDATED_TIME FROM LastUpdatedTime WHERE UPDATE_NAME = 'BSP_COLLN_STATUS_UPDATE'") > 0);

        // a failed collection query keeps the stored time, so the next run looks at the same window
        sql("UPDATE LastUpdatedTime SET UPDATED_TIME = 1000 WHERE UPDATE_NAME = 'BSP_COLLN_STATUS_UPDATE'");
        // With CollnToResources renamed, the task's collection query fails.
        sql("ALTER TABLE CollnToResources RENAME TO CollnToResourcesAway");
        new BSPCommandUpdateTask().executeTask(new Properties());
        // The table gets its name back so the check below, and any later test, can use it again.
        sql("ALTER TABLE CollnToResourcesAway RENAME TO CollnToResources");
        assertEquals(1000L, sql("SELECT UPDATED_TIME FROM LastUpdatedTime WHERE UPDATE_NAME = 'BSP_COLLN_STATUS_UPDATE'"));
    }
}
