/*
 * Serves the browser add-on's enable action and its licence summary. Enabling gathers the current
 * customer and user into Properties and runs BSPEnableAsyncTask. The licence endpoint assembles
 * figures from BSPLicenseUtil and BSPApplicationAddOnHandler.
 */
package com.me.bmp.server.api.controller.addons;

import com.me.bmp.server.addons.BSPApplicationAddOnHandler;
import com.me.bmp.server.addons.BSPEnableAsyncTask;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.util.BSPLicenseUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The browser add-on: enabling it for the customer (BSPEnableAsyncTask) and its licence.
 */
@Path("addons")
@CustomerSegmented
public class AddOnsController extends BSPBaseController {

    @Path("enable")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response enableAddOn() {
        Properties props = new Properties();
        // Properties is a Hashtable and rejects null values, so a customer id must be available
        // here.
        props.put("customerId", CustomerInfoUtil.getInstance().getCustomerId());
        Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        // The user id is added only when it is known, for the same reason.
        if (userId != null) {
            props.put("userId", userId);
        }
        new BSPEnableAsyncTask().executeTask(props);
        // Returns 204 as soon as executeTask returns; no result of the task is reported.
        return Response.noContent().build();
    }

    @Path("license")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getLicense() {
        BSPLicenseUtil licenseUtil = new BSPLicenseUtil();
        // limit_reached comes from the licence utility, not from comparing the two counts shown
        // beside it.
        return new JSONObject().put("license_type", licenseUtil.getLicenseType())
                .put("licensed_computers", licenseUtil.getNoOfComputersManaged())
                .put("installed_computers", new BSPApplicationAddOnHandler().getAddOnInstalledComputersCount())
                .put("limit_reached", licenseUtil.isBSPLicenseLimitReached());
    }
}
