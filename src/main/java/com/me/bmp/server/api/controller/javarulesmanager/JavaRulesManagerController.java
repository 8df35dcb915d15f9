/*
 * Exposes Java rules manager profiles over REST through JavaRulesManagerFacade. Create and read
 * requests are converted by JavaRulesManagerWrapper on the way in and out, and create bodies pass
 * through BSPAPIUtil.wrapUserJSONToServerJSON first. Listing, publishing and payload deletion send
 * plain JSON straight to the facade, and every path id travels under jr_id.
 */
package com.me.bmp.server.api.controller.javarulesmanager;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerFacade;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerWrapper;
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
 * Java rules manager profiles (on-premise): list, create with a rules payload, read, publish
 * (writes the signed rule set jar) and delete a payload.
 */
@Path("java_rules_manager")
@CustomerSegmented
public class JavaRulesManagerController extends BSPBaseController {

    /**
     * One facade per controller instance, shared by all its endpoints.
     */
    JavaRulesManagerFacade facade = new JavaRulesManagerFacade();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfilesList(@Context UriInfo uriInfo) throws Exception {
        // All query parameters are forwarded as fields of one JSON request.
        return facade.getProfilesList(BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters()));
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response addProfile(Map request) throws Exception {
        JSONObject requestJSON = JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().wrapUserJSONToServerJSON(JSONUtil.mapToJSON(request)));
        // Responds 201 with the stored profile converted to the rules manager response shape.
        return Response.status(Response.Status.CREATED).entity(JavaRulesManagerWrapper.toJSONFromJRMResponse(facade.addProfile(requestJSON))).build();
    }

    @Path("{jr_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfile(@PathParam("jr_id") Long profileId) throws Exception {
        // Even a read request built from just the id goes through the same request wrapper as a
        // create.
        JSONObject requestJSON = JavaRulesManagerWrapper.toJSONFromJRMRequest(new JSONObject().put("jr_id", profileId));
        return JavaRulesManagerWrapper.toJSONFromJRMResponse(facade.getProfile(requestJSON));
    }

    @Path("{jr_id}/publish")
    @POST
    public Response publishProfile(@PathParam("jr_id") Long profileId) throws Exception {
        // Publish skips the wrapper and sends the raw jr_id; responds 204.
        facade.publishProfile(new JSONObject().put("jr_id", profileId));
        return Response.noContent().build();
    }

    @Path("{jr_id}/payloads/{jrm_payload_id}")
    @DELETE
    public Response deletePayload(@PathParam("jr_id") Long profileId, @PathParam("jrm_payload_id") Long payloadId) {
        // The payload is named by jrm_payload_id beside jr_id; responds 204.
        facade.deletePayload(new JSONObject().put("jr_id", profileId).put("jrm_payload_id", payloadId));
        return Response.noContent().build();
    }
}
