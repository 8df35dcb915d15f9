/*
 * Records evaluator clicks through METrackController: two updates for one module and page must
 * leave CLICK_COUNT at 2, and a body without module_name is refused.
 */
package com.me.bmp.server.api.controller.metrack;

import static com.me.bmp.TestDb.sql;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

public class METrackControllerTest {

    @BeforeClass
    public static void trial() {
        // Sets host.license_type to T for the whole class before the controller is used.
        System.setProperty("host.license_type", "T");
    }

    @Test
    public void clickIsRecordedAndMissingModuleRefused() throws Exception {
        METrackController controller = new METrackController();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("module_name", "Policies_Module");
        body.put("page_name", "browser_router");
        assertEquals(204, controller.updateModule(body).getStatus());
        // This second call's status is not checked; only the running count is.
        controller.updateModule(body);
        assertEquals(2, sql("SELECT CLICK_COUNT FROM EvaluatorClickCount WHERE MODULE_NAME='Policies_Module' AND PAGE_NAME='browser_router'"));
        // Without module_name the request is refused with BAD_REQUEST.
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.updateModule(Collections.singletonMap("page_name", "browser_router")));
    }
}
