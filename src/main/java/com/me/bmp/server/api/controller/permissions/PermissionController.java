/*
 * Serves "permissions/summary" by asking a new PermissionFacade for its dangerous permission count
 * and returning that result directly.
 */
package com.me.bmp.server.api.controller.permissions;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.permissions.PermissionFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

@Path("permissions")
@CustomerSegmented
public class PermissionController extends BSPBaseController
{
    @Path("summary")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getExtensionDetails() throws Exception {
        // The request object is always empty, so the result cannot depend on any client input; a
        // facade is built per call and not kept.
        return new PermissionFacade().getDangerousPermissionCount(new JSONObject());
    }
}
