package com.me.bmp.server.api.controller.metrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.common.APIException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

public class METrackControllerTest {

    @BeforeClass
    public static void trial() {
        System.setProperty("host.license_type", "T");
    }

    @Test
    public void clickIsRecordedAndMissingModuleRefused() throws Exception {
        METrackController controller = new METrackController();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("module_name", "Policies_Module");
        body.put("page_name", "browser_router");
        assertEquals(204, controller.updateModule(body).getStatus());
        controller.updateModule(body);
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            ResultSet rs = c.createStatement().executeQuery(
                    "SELECT CLICK_COUNT FROM EvaluatorClickCount WHERE MODULE_NAME='Policies_Module' AND PAGE_NAME='browser_router'");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        try {
            controller.updateModule(Collections.singletonMap("page_name", "browser_router"));
            fail("accepted");
        } catch (APIException ex) {
            assertEquals(Response.Status.BAD_REQUEST, ex.getStatus());
        }
    }
}
