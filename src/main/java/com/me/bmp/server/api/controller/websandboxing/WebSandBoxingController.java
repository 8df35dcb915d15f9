/*
 * Accepts a POST to "web_sandboxing/{profile_id}/publish", passes the profile id to a new
 * WebSandBoxingFacade for publishing, and answers with an empty response.
 */
package com.me.bmp.server.api.controller.websandboxing;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.websandboxing.WebSandBoxingFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Controller for web sandboxing profiles. Currently only publishing a profile is supported.
 */
@Path("web_sandboxing")
@CustomerSegmented
public class WebSandBoxingController extends BSPBaseController
{
    @Path("{profile_id}/publish")
    @POST
    public Response publishAddons(@PathParam("profile_id")Long profileID) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("profile_id",profileID);
        new WebSandBoxingFacade().publishProfile(requestJSON);
        // A 204 No Content is sent once publishProfile returns; any exception it throws propagates
        // out of this method instead.
        return Response.noContent().build();
    }
}
