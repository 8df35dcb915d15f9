/*
 * Returns details for the logged-in user by reading the login ID from the framework's auth API and
 * passing it to UserHandlerFacade. When no login ID is available, it returns an empty JSON object.
 */
package com.me.bmp.server.api.controller.users;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.userhandler.UserHandlerFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

@Path("currentuser")
@CustomerSegmented
public class CurrentUserController extends BSPBaseController
{
    UserHandlerFacade userHandlerFacade = new UserHandlerFacade();
    @Path("")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getCurrentUsersData() throws Exception
    {
        JSONObject requestJSON = new JSONObject();
        // The ID comes from the current authentication context, not from the request, so a client
        // cannot ask for another user's details through this route.
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if(loginId != null) {
            requestJSON.put("login_id", loginId);
            return userHandlerFacade.getUserDetails(requestJSON);
        }
        // With no login ID, requestJSON is still empty here, so the client receives {} and no
        // error.
        return requestJSON;
    }
}
