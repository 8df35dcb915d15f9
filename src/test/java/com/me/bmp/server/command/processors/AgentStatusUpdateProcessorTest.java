/*
 * Posts agent status JSON to the agent data queue and checks what ends up in ManagedResourceBsp. A
 * device that already has a row gets the new installation status and an access time. A status for
 * an unknown device adds no row. The checks read the table right after addToQueue, so they pass
 * only if both items have been handled by then.
 */
package com.me.bmp.server.command.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.queue.BMPQueueConstants;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class AgentStatusUpdateProcessorTest {

    /**
     * Wraps the JSON string in a DCQueueData tagged AGENT_STATUS_UPDATE, stamped with the current
     * time, and adds it to the agent data queue.
     */
    private static void post(String data) throws Exception {
        DCQueueData queueData = new DCQueueData();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueData = data;
        queueData.queueDataType = BMPQueueConstants.AGENT_STATUS_UPDATE;
        DCQueueHandler.getQueue(BMPQueueConstants.QUEUE_AGENT_DATA).addToQueue(queueData);
    }

    @Test
    public void anAgentStatusFromTheQueueIsRecordedForAManagedDeviceOnly() throws Exception {
        // Taken before the posts, so any access time written for them is at least this value.
        long before = System.currentTimeMillis();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Device 501 starts at installation status 21, so reading 22 later proves the queued
            // status was applied.
            c.createStatement().execute("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (501, 61, 21)");
        }
        post("{\"RESOURCE_ID\":501,\"AgentStatus\":22}");
        // 502 has no ManagedResourceBsp row.
        post("{\"RESOURCE_ID\":502,\"AgentStatus\":22}");
        try (Connection c = RelationalAPI.getInstance().getConnection();
                ResultSet rs = c.createStatement().executeQuery("SELECT MANAGED_RESOURCE_ID, INSTALLATION_STATUS, LAST_ACCESS_TIME FROM ManagedResourceBsp")) {
            rs.next();
            assertEquals(501, rs.getLong(1));
            assertEquals(22, rs.getInt(2));
            // The access time is set to the time the status was handled, not left empty.
            assertTrue(rs.getLong(3) >= before);
            assertTrue("no row is made for an unknown device", !rs.next());
        }
    }
}
