/*
 * Builds the JSON description of a login's user: its login and user ids, its name, the current
 * customer and the subset of ROLES it holds.
 */
package com.me.bmp.server.userhandler;

import com.me.bmp.server.api.common.APIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user of a login: ids, name, customer and which of the module's roles it holds.
 */
public class UserHandlerFacade {

    /**
     * Only these roles are checked and reported, so roles the user holds outside this list never
     * appear.
     */
    private static final String[] ROLES = {"All_Managed_Computer", "BSPSettings_Read", "BSPSettings_Write", "BSPConfigurations_Read",
        "BSPConfigurations_Write", "BSPAddOnMgmt_Write", "BSPCompliance_Read", "BSPInventory_Read"};

    public JSONObject getUserDetails(JSONObject request) throws Exception {
        Long loginId = request.getLong("login_id");
        String userName = DMUserHandler.getDCUser(loginId);
        // A login with no user name ends the request as 404 rather than returning partial details.
        if (userName == null) {
            throw new APIException(Response.Status.NOT_FOUND, null, "User not found");
        }
        JSONArray roles = new JSONArray();
        for (String role : ROLES) {
            if (DMUserHandler.isUserInRole(loginId, role)) {
                roles.put(role);
            }
        }
        // putOpt leaves out customer_id when CustomerInfoUtil returns null.
        return new JSONObject().put("login_id", loginId).put("user_id", DMUserHandler.getDCUserID(loginId)).put("user_name", userName)
                .putOpt("customer_id", CustomerInfoUtil.getInstance().getCustomerId()).put("roles", roles);
    }
}
