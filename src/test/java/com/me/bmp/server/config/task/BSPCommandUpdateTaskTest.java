package com.me.bmp.server.config.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.profiles.BSPProfileToGroupsDistributionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

public class BSPCommandUpdateTaskTest {

    private static Object sql(String sql, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (!ps.execute()) {
                return null;
            }
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    private static void respond(long device, String status) throws Exception {
        new CollectionCommandResponseHandler().processResponse(new JSONObject().put("RESOURCE_ID", device)
                .put("CommandResponse", new JSONObject().put("ResponseData", new JSONObject().put("CollectionID", 961).put("Status", status))));
    }

    @Test
    public void theGroupSummaryCountsItsMembersAppliedAndFailedDevices() throws Exception {
        for (long device : new long[]{161, 162, 163}) {
            sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (?, 'pc', 1)", device);
            sql("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", device);
            sql("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", device);
            sql("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (501, ?)", device);
        }
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (501, 'group', 1)");
        sql("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (501, 1, 1)");
        sql("INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE) VALUES (911, 'Web filter', 64950)");
        sql("INSERT INTO ProfileToCustomerRel (PROFILE_ID, CUSTOMER_ID) VALUES (911, 1)");
        sql("INSERT INTO Collection (COLLECTION_ID, COLLECTION_NAME) VALUES (961, 'Web filter')");
        sql("INSERT INTO ProfileToCollection (COLLECTION_ID, PROFILE_ID) VALUES (961, 911)");
        sql("INSERT INTO RecentProfileToColln (PROFILE_ID, COLLECTION_ID) VALUES (911, 961)");
        sql("INSERT INTO CollectionStatus (COLLECTION_ID, PROFILE_COLLECTION_STATUS) VALUES (961, 110)");
        Map<String, Object> request = new HashMap<>();
        request.put("group_ids", Arrays.asList(501L));
        Properties props = BMPProfileAssociateHandler.getInstance().getDistributionProperties(911L, request, "group_ids", "groupList");
        new BSPProfileToGroupsDistributionHandler().associateCollectionForResource(props);
        respond(161, "Success");
        respond(162, "Error");

        new BSPCommandUpdateTask().executeTask(new Properties());
        String summary = "SELECT %s FROM GroupCollnStatusSummary WHERE GROUP_ID = 501 AND COLLECTION_ID = 961";
        assertEquals(3, sql(String.format(summary, "TOTAL_COUNT")));
        assertEquals(1, sql(String.format(summary, "APPLIED_COUNT")));
        assertEquals(1, sql(String.format(summary, "FAILED_COUNT")));
        assertEquals(1, sql(String.format(summary, "YET_TO_APPLY_COUNT")));
        assertEquals(sql("SELECT MAX(AGENT_APPLIED_TIME) FROM CollnToResources WHERE COLLECTION_ID = 961"), sql(String.format(summary, "LAST_APPLIED_TIME")));

        respond(163, "Success");
        new BSPCommandUpdateTask().executeTask(new Properties());
        assertEquals(2, sql(String.format(summary, "APPLIED_COUNT")));
        assertEquals(0, sql(String.format(summary, "YET_TO_APPLY_COUNT")));
        assertTrue((Long) sql("SELECT UPDATED_TIME FROM LastUpdatedTime WHERE UPDATE_NAME = 'BSP_COLLN_STATUS_UPDATE'") > 0);
    }
}
