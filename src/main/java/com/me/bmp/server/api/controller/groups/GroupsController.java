/*
 * Exposes one GET route, "groups/{group_id}/summary", that puts the path id into a JSONObject and
 * returns GroupFacade's summary for it unchanged.
 */
package com.me.bmp.server.api.controller.groups;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.group.GroupFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * Controller to provide group summaries.
 *
 */
@Path("groups")
@CustomerSegmented
public class GroupsController extends BSPBaseController {
    GroupFacade facade = new GroupFacade();

    @Path("{group_id}/summary")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getGroupSummary(@PathParam("group_id") Long groupId) throws Exception {
        JSONObject requestJSON = new JSONObject();
        // The id travels under the key "group_id", the name the facade call receives.
        requestJSON.put("group_id", groupId);
        return this.facade.getGroupSummary(requestJSON);
    }
}
