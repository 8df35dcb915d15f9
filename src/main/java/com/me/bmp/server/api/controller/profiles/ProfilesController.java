/*
 * Maps the HTTP verbs under profiles onto BSPProfileFacade calls, and the devices and groups
 * sub-resources onto the two distribution handlers through BMPProfileAssociateHandler. Each
 * endpoint builds one JSONObject request from its path ids and, where present, the body passed
 * through toServerJSON, then hands it to a single facade or handler call. Creating and cloning
 * answer 201 with the facade's result, calls with nothing to return answer 204, and reads answer
 * with the JSON as built. Nothing is kept between requests except the facade held in a field.
 */
package com.me.bmp.server.api.controller.profiles;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileToGroupsDistributionHandler;
import com.me.bmp.server.profiles.BSPProfilesToDeviceDistributionHandler;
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

import org.json.JSONObject;

/**
 * The profile lifecycle: list, create, read, change, payloads, clone, trash, delete, publish.
 * Request bodies reach the facade with their keys upper-cased.
 */
@Path("profiles")
@CustomerSegmented
public class ProfilesController extends BSPBaseController {

    /**
     * One facade per controller instance, used by every profile and payload endpoint of that
     * instance.
     */
    BSPProfileFacade facade = new BSPProfileFacade();

    /**
     * A missing body becomes an empty JSONObject before wrapping, so body-taking endpoints still
     * give the facade an object when the client sends none.
     */
    private JSONObject toServerJSON(Map request) throws Exception {
        return BSPAPIUtil.getInstance().wrapUserJSONToServerJSON(request == null ? new JSONObject() : JSONUtil.mapToJSON(request));
    }

    /**
     * Starting request for calls keyed by the path id; callers chain further put calls onto it
     * because JSONObject.put returns the same object.
     */
    private JSONObject profileRequest(Long profileId) {
        return new JSONObject().put("profile_id", profileId);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfiles(@QueryParam("type") String type, @QueryParam("trash") String trash, @QueryParam("search") String search) throws Exception {
        // org.json drops a key whose value is null, so a query parameter the client leaves out is
        // absent from the request rather than present as null.
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("type", type);
        requestJSON.put("trash", trash);
        requestJSON.put("search", search);
        return facade.getProfilesList(requestJSON);
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response addProfile(Map request) throws Exception {
        return Response.status(Response.Status.CREATED).entity(facade.addProfile(toServerJSON(request))).build();
    }

    @Path("{profile_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfile(@PathParam("profile_id") Long profileId) throws Exception {
        return facade.getProfile(profileRequest(profileId));
    }

    @Path("{profile_id}")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject modifyProfile(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        // profile_id is put after the body is converted, so the facade takes the id from the path.
        facade.modifyProfile(toServerJSON(request).put("profile_id", profileId));
        // The answer is a fresh read of the profile, so the client sees the stored state after the
        // change rather than whatever modifyProfile returns.
        return facade.getProfile(profileRequest(profileId));
    }

    @Path("{profile_id}")
    @DELETE
    public Response deleteProfile(@PathParam("profile_id") Long profileId) throws Exception {
        facade.deleteProfile(profileRequest(profileId));
        return Response.noContent().build();
    }

    @Path("{profile_id}/payloads")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject addPayload(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        // Same call as modifyPayload, differing only in having no payload_id beside profile_id;
        // the converted body goes under PAYLOADS.
        return facade.addOrModifyPayload(profileRequest(profileId).put("PAYLOADS", toServerJSON(request)));
    }

    @Path("{profile_id}/payloads/{payload_id}")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject modifyPayload(@PathParam("profile_id") Long profileId, @PathParam("payload_id") Long payloadId, Map request) throws Exception {
        return facade.addOrModifyPayload(profileRequest(profileId).put("payload_id", payloadId).put("PAYLOADS", toServerJSON(request)));
    }

    @Path("{profile_id}/payloads/{payload_id}")
    @DELETE
    public Response deletePayload(@PathParam("profile_id") Long profileId, @PathParam("payload_id") Long payloadId) {
        facade.deletePayload(profileRequest(profileId).put("payload_id", payloadId));
        return Response.noContent().build();
    }

    @Path("{profile_id}/clone")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response cloneProfile(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        JSONObject requestJSON = toServerJSON(request).put("profile_id", profileId);
        return Response.status(Response.Status.CREATED).entity(facade.cloneProfile(requestJSON)).build();
    }

    @Path("{profile_id}/trash")
    @PUT
    public Response moveToTrash(@PathParam("profile_id") Long profileId, @QueryParam("trash") String trash) throws Exception {
        // No trash parameter means true; otherwise only a case-insensitive "true" gives true.
        // Example: no parameter gives true, "TRUE" gives true, "yes" gives false.
        facade.moveProfileToTrash(profileRequest(profileId).put("trash", trash == null || Boolean.parseBoolean(trash)));
        return Response.noContent().build();
    }

    @Path("{profile_id}/publish")
    @POST
    public Response publishProfile(@PathParam("profile_id") Long profileId) throws Exception {
        facade.publishProfile(profileRequest(profileId));
        return Response.noContent().build();
    }

    @Path("{profile_id}/devices")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfileDevices(@PathParam("profile_id") Long profileId) throws Exception {
        // The device handler and the groups endpoint's group handler go through the same
        // getAssignedResources helper; only the handler and the label differ.
        return BMPProfileAssociateHandler.getInstance().getAssignedResources(new BSPProfilesToDeviceDistributionHandler(), profileId, "devices");
    }

    /** {resource_ids:[..]}: the profile's latest published collection goes to these devices. */
    @Path("{profile_id}/devices")
    @POST
    public Response associateDevices(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        // Association and disassociation build their input through the same
        // getDistributionProperties call with resource_ids and resourceList; only the handler
        // method differs.
        new BSPProfilesToDeviceDistributionHandler().associateCollectionForResource(BMPProfileAssociateHandler.getInstance().getDistributionProperties(profileId, request, "resource_ids", "resourceList"));
        return Response.noContent().build();
    }

    @Path("{profile_id}/devices")
    @DELETE
    public Response disassociateDevices(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        // The device ids arrive in the body of a DELETE request.
        new BSPProfilesToDeviceDistributionHandler().disassociateCollectionForResource(BMPProfileAssociateHandler.getInstance().getDistributionProperties(profileId, request, "resource_ids", "resourceList"));
        return Response.noContent().build();
    }

    @Path("{profile_id}/groups")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getProfileGroups(@PathParam("profile_id") Long profileId) throws Exception {
        return BMPProfileAssociateHandler.getInstance().getAssignedResources(new BSPProfileToGroupsDistributionHandler(), profileId, "groups");
    }

    /** {group_ids:[..]}: the groups and their members get the profile's latest published collection. */
    @Path("{profile_id}/groups")
    @POST
    public Response associateGroups(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        // Same shape as associateDevices, with the group handler and the group_ids and groupList
        // names.
        new BSPProfileToGroupsDistributionHandler().associateCollectionForResource(BMPProfileAssociateHandler.getInstance().getDistributionProperties(profileId, request, "group_ids", "groupList"));
        return Response.noContent().build();
    }

    @Path("{profile_id}/groups")
    @DELETE
    public Response disassociateGroups(@PathParam("profile_id") Long profileId, Map request) throws Exception {
        new BSPProfileToGroupsDistributionHandler().disassociateCollectionForResource(BMPProfileAssociateHandler.getInstance().getDistributionProperties(profileId, request, "group_ids", "groupList"));
        return Response.noContent().build();
    }
}
