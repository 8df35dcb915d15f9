/*
 * Exposes add-on management profiles over REST through BSPProfileFacade. Create bodies pass
 * through BSPAPIUtil.wrapUserJSONToServerJSON and then AddOnManagementWrapper before reaching the
 * facade. Single-profile results return through the wrapper, while the list endpoint renames the
 * generic profile keys itself. Path ids reach the facade under profile_id.
 */
package com.me.bmp.server.api.controller.addons;

import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add-on management profiles (type 64025): list, create, read, publish, delete a payload.
 */
@Path("manage_addons")
@CustomerSegmented
public class AddOnManagementController extends BSPBaseController {

    /**
     * One facade per controller instance, shared by all its endpoints.
     */
    BSPProfileFacade facade = new BSPProfileFacade();

    private JSONObject profileRequest(Long manageAddOnId) {
        return new JSONObject().put("profile_id", manageAddOnId);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getManageAddOns(@QueryParam("trash") String trash, @QueryParam("search") String search) throws Exception {
        // org.json drops a key put with a null value, so absent trash or search parameters are not
        // sent at all. Only profiles of type 64025 are listed.
        JSONArray addOns = facade.getProfilesList(new JSONObject().put("type", 64025).put("trash", trash).put("search", search)).getJSONArray("profiles");
        // Each list element is changed in place: for example, {profile_id: 5, profile_name: "A",
        // profile_type: 64025} becomes {manage_addOn_id: 5, manage_addOn_name: "A"}.
        JSONUtil.renameKeyInJSONArray(addOns, "profile_id", "manage_addOn_id");
        JSONUtil.renameKeyInJSONArray(addOns, "profile_name", "manage_addOn_name");
        JSONUtil.removeKeyFromJSONArray(addOns, "profile_type");
        return new JSONObject().put("manage_addons", addOns);
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response addManageAddOn(Map body) throws Exception {
        JSONObject request = AddOnManagementWrapper.toJSONFromAddonRequest(BSPAPIUtil.getInstance().wrapUserJSONToServerJSON(JSONUtil.mapToJSON(body)));
        // Responds 201 with the created profile converted to the add-on response shape.
        return Response.status(Response.Status.CREATED).entity(AddOnManagementWrapper.toJSONFromAddonResponse(facade.addProfile(request))).build();
    }

    @Path("{manage_addon_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getManageAddOn(@PathParam("manage_addon_id") Long manageAddOnId) throws Exception {
        return AddOnManagementWrapper.toJSONFromAddonResponse(facade.getProfile(profileRequest(manageAddOnId)));
    }

    @Path("{manage_addon_id}/publish")
    @POST
    public Response publishManageAddOn(@PathParam("manage_addon_id") Long manageAddOnId) throws Exception {
        facade.publishProfile(profileRequest(manageAddOnId));
        return Response.noContent().build();
    }

    @Path("{manage_addon_id}/payloads/{payload_id}")
    @DELETE
    public Response deletePayload(@PathParam("manage_addon_id") Long manageAddOnId, @PathParam("payload_id") Long payloadId) {
        // The payload id rides beside profile_id in one request object; responds 204.
        facade.deletePayload(profileRequest(manageAddOnId).put("payload_id", payloadId));
        return Response.noContent().build();
    }
}
