/*
 * Exposes extension distribution profiles over REST through ExtensionDistributionFacade. Create
 * and change bodies pass through toRequest, which applies BSPAPIUtil.wrapUserJSONToServerJSON and
 * then ExtensionProfileWrapper. Single-profile reads pass the facade's result back through the
 * wrapper, while the list endpoint renames the generic profile keys itself. A change is answered
 * with a fresh read, so the response shows what was stored rather than what was sent.
 */
package com.me.bmp.server.api.controller.extensions;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionFacade;
import com.me.bmp.server.extension.ExtensionProfileWrapper;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extension distribution profiles (type 64020): list, create, read, change, publish, delete a payload.
 */
@Path("extensions")
@CustomerSegmented
public class ExtensionsController extends BSPBaseController {

    ExtensionDistributionFacade facade = new ExtensionDistributionFacade();

    /**
     * Converts the Map body to org.json, then user keys to server keys, then into the wrapper's
     * install-extension request shape.
     */
    private JSONObject toRequest(Map body) throws Exception {
        return ExtensionProfileWrapper.toJSONFromInstallExtensionRequest(BSPAPIUtil.getInstance().wrapUserJSONToServerJSON(JSONUtil.mapToJSON(body)));
    }

    /**
     * Shared by the read and change endpoints so both answer in the same response shape.
     */
    private JSONObject getExtension(Long extensionId) throws Exception {
        return ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(facade.getProfile(new JSONObject().put("profile_id", extensionId)));
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getExtensions(@QueryParam("trash") String trash, @QueryParam("search") String search) throws Exception {
        // org.json put drops null values, so absent trash or search parameters are not sent. Only
        // profiles of type 64020 are listed.
        JSONObject list = facade.getProfilesList(new JSONObject().put("type", 64020).put("trash", trash).put("search", search));
        JSONArray extensions = list.getJSONArray("profiles");
        // In each element profile_id becomes extension_id, profile_name becomes extension_name,
        // and profile_type is removed.
        JSONUtil.renameKeyInJSONArray(extensions, "profile_id", "extension_id");
        JSONUtil.renameKeyInJSONArray(extensions, "profile_name", "extension_name");
        JSONUtil.removeKeyFromJSONArray(extensions, "profile_type");
        return new JSONObject().put("extensions", extensions);
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response addExtension(Map body) throws Exception {
        JSONObject profile = facade.addProfile(toRequest(body));
        return Response.status(Response.Status.CREATED).entity(ExtensionProfileWrapper.toJSONFromInstallExtensionResponse(profile)).build();
    }

    @Path("{extension_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getExtensionProfile(@PathParam("extension_id") Long extensionId) throws Exception {
        return getExtension(extensionId);
    }

    /** Name, description and ALLOWED_PERMISSIONS (names); the permissions only while unpublished. */
    @Path("{extension_id}")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject modifyExtension(@PathParam("extension_id") Long extensionId, Map body) throws Exception {
        // The path id is put after conversion, so it replaces any profile_id the body produced.
        facade.modifyProfile(toRequest(body).put("profile_id", extensionId));
        // This second facade call reads the stored profile, so the response reflects the state
        // after modifyProfile.
        return getExtension(extensionId);
    }

    @Path("{extension_id}/publish")
    @POST
    public Response publishExtension(@PathParam("extension_id") Long extensionId) throws Exception {
        // Publish sends the id under extension_id without using the wrapper; responds 204.
        facade.publishProfile(new JSONObject().put("extension_id", extensionId));
        return Response.noContent().build();
    }

    @Path("{extension_id}/payloads/{extension_payload_id}")
    @DELETE
    public Response deletePayload(@PathParam("extension_id") Long extensionId, @PathParam("extension_payload_id") Long payloadId) {
        // The payload is named by payload_id beside profile_id; responds 204.
        facade.deletePayload(new JSONObject().put("profile_id", extensionId).put("payload_id", payloadId));
        return Response.noContent().build();
    }
}
