/*
 * Exposes browser router profiles over REST through BrowserRouterFacade. Create and read requests
 * are converted by BrowserRouterWrapper on the way in and out, and create bodies pass through
 * BSPAPIUtil.wrapUserJSONToServerJSON first. Listing, publishing and payload deletion send plain
 * JSON straight to the facade.
 */
package com.me.bmp.server.api.controller.browserrouter;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.bmp.server.browserrouter.BrowserRouterWrapper;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

/**
 * Browser router profiles: list, create with a router payload, read, publish (writes the router
 * files) and delete a payload.
 */
@Path("browser_router")
@CustomerSegmented
public class BrowserRouterController extends BSPBaseController {

    /**
     * One facade per controller instance.
     */
    BrowserRouterFacade facade = new BrowserRouterFacade();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfilesList(@Context UriInfo uriInfo) throws Exception {
        // Every query parameter is forwarded as a field of one JSON object; nothing is filtered
        // here.
        return facade.getProfilesList(BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters()));
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response addProfile(Map request) throws Exception {
        JSONObject requestJSON = BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().wrapUserJSONToServerJSON(JSONUtil.mapToJSON(request)));
        // Responds 201 with the created profile converted back to the router response shape.
        return Response.status(Response.Status.CREATED).entity(BrowserRouterWrapper.toJSONFromRouterResponse(facade.addProfile(requestJSON))).build();
    }

    @Path("{browser_router_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfile(@PathParam("browser_router_id") Long profileId) throws Exception {
        // The id is put under browser_route_id and then passed through the request wrapper before
        // the facade sees it.
        JSONObject requestJSON = BrowserRouterWrapper.toJSONFromRouterRequest(new JSONObject().put("browser_route_id", profileId));
        return BrowserRouterWrapper.toJSONFromRouterResponse(facade.getProfile(requestJSON));
    }

    @Path("{browser_router_id}/publish")
    @POST
    public Response publishProfile(@PathParam("browser_router_id") Long profileId) throws Exception {
        // Publish skips the wrapper and sends the raw id under browser_router_id; responds 204.
        facade.publishProfile(new JSONObject().put("browser_router_id", profileId));
        return Response.noContent().build();
    }

    @Path("{browser_router_id}/payloads/{router_payload_id}")
    @DELETE
    public Response deletePayload(@PathParam("browser_router_id") Long profileId, @PathParam("router_payload_id") Long payloadId) {
        // Both ids go in one request object; responds 204 with no body.
        facade.deletePayload(new JSONObject().put("browser_router_id", profileId).put("router_payload_id", payloadId));
        return Response.noContent().build();
    }
}
