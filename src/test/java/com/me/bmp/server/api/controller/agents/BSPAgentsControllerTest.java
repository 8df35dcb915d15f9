/*
 * Signs in through system properties as admin (login 3) of customer 7 and seeds that customer's
 * two agent flags as '0' and '1'. It then updates both flags and checks the read-back and the
 * EventLog. Only a flag whose value actually changes writes an event. A later update that names
 * one flag leaves the other as it was, and accepts the string "0" as false. The properties stay
 * set for the rest of the JVM run, since nothing here clears them.
 */
package com.me.bmp.server.api.controller.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class BSPAgentsControllerTest {

    @BeforeClass
    public static void signIn() throws Exception {
        System.setProperty("host.customer_id", "7");
        System.setProperty("host.user.login_id", "3");
        System.setProperty("host.user.name", "admin");
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Web tracking starts off ('0') and BHO starts on ('1'), so setting both to true
            // changes only web tracking.
            c.createStatement().execute("INSERT INTO BSPParamsToCustRel VALUES (7, 'enable_web_tracking_bsp', '0'), (7, 'enable_bho_bsp', '1')");
        }
    }

    @Test
    public void updateStoresFlagsLogsTheChangeAndReadsBack() throws Exception {
        BSPAgentsController controller = new BSPAgentsController();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("enable_web_tracking_bsp", true);
        body.put("enable_bho_bsp", true);
        assertEquals(204, controller.setAgentSettings(body).getStatus());

        JSONObject settings = controller.getAgentSettings();
        assertTrue(settings.getBoolean("enable_web_tracking_bsp"));
        assertTrue(settings.getBoolean("enable_bho_bsp"));
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Reads every EventLog row, so exactly one row is expected: event 50302 for customer 7
            // and admin, with the web-history remark key.
            ResultSet rs = c.createStatement().executeQuery("SELECT EVENT_ID, CUSTOMER_ID, USER_NAME, EVENT_REMARKS FROM EventLog");
            assertTrue(rs.next());
            assertEquals(50302, rs.getInt(1));
            assertEquals(7L, rs.getLong(2));
            assertEquals("admin", rs.getString(3));
            assertEquals("bmp.admin.webHistoryEnabled", rs.getString(4));
            assertFalse("the unchanged BHO flag logs nothing", rs.next());
        }

        body.clear();
        // Only BHO is sent, and as the string "0"; web tracking must keep the true set earlier.
        body.put("enable_bho_bsp", "0");
        controller.setAgentSettings(body);
        settings = controller.getAgentSettings();
        assertTrue(settings.getBoolean("enable_web_tracking_bsp"));
        assertFalse(settings.getBoolean("enable_bho_bsp"));
    }
}
