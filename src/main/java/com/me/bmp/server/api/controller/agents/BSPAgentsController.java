/*
 * REST endpoints under agent/settings that save and return agent settings for the current customer
 * through one shared AgentSettingsFacade. POST converts the body map to JSON, runs it through the
 * add-on wrapper, saves it and replies 204 with no body. GET returns the stored settings.
 */
package com.me.bmp.server.api.controller.agents;

import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.agent.settings.AgentSettingsFacade;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("agent")
@CustomerSegmented
public class BSPAgentsController extends BSPBaseController {

	AgentSettingsFacade facade = new AgentSettingsFacade();
@Path("settings")
    @POST
    @Produces("application/json")
    public Response setAgentSettings(Map request) throws Exception {
        JSONObject requestJSON = JSONUtil.mapToJSON(request);
        AddOnManagementWrapper.toJSONFromAddonRequest(requestJSON);
        facade.updateAgentSettings(requestJSON);
        // The facade catches save failures and records them only in its log, so this still returns
        // 204.
        return Response.noContent().build();
    }

    @Path("settings")
    @GET
    @Produces("application/json")
    public JSONObject getAgentSettings() throws Exception {
        return facade.getAgentSettings();
    }
}
