/*
 * Maps GET routes under "browsers" to BrowserFacade calls. Each handler copies its path and query
 * parameters into a fresh JSONObject under snake_case keys and passes it to one facade method.
 * Detail and compliance routes return the facade result as is, while the list, extension and
 * plugin routes wrap it under a named key.
 */
package com.me.bmp.server.api.controller.browsers;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.browser.BrowserFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * Controller to back the pages under the 'Browsers' tab.
 *
 */
@Path("browsers")
@CustomerSegmented
public class BrowsersController extends BSPBaseController {
    /**
     * Created along with the controller instance; every handler here calls through it.
     */
    BrowserFacade facade = new BrowserFacade();

    @Path("{browser_id}/compliance")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getBrowserComplianceDetails(@PathParam("browser_id") Long browserId) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("browser_id", browserId);
        return this.facade.getBrowserComplianceDetails(requestJSON);
    }

    @Path("{browser_id}/compliance/{compliance_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getBrowserComplianceDetails(@PathParam("browser_id") Long browserId, @PathParam("compliance_id") Long complianceId) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("browser_id", browserId);
        requestJSON.put("compliance_id", complianceId);
        return this.facade.getBrowserComplianceDetails(requestJSON);
    }

    @Path("{browser_id}/extensions")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getExtensionsInBrowser(@PathParam("browser_id")Long browserId, @QueryParam("type")String type) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("browser_id", browserId);
        // The type query parameter is optional, and org.json's put removes the key when the value
        // is null, so an absent type reaches the facade as a missing key, not a null entry.
        requestJSON.put("type", type);

        JSONObject response = new JSONObject();
        // JSONObject.put returns the same object, so this returns the wrapper holding the facade
        // result under "extensions".
        return response.put("extensions", this.facade.getExtensionsInBrowsers(requestJSON));
    }

    /**
     * Same shape as the extensions route: optional "type", result wrapped under "plugins".
     */
    @Path("{browser_id}/plugins")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getPluginsInBrowser(@PathParam("browser_id")Long browserId, @QueryParam("type")String type) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("browser_id", browserId);
        requestJSON.put("type", type);

        JSONObject response = new JSONObject();
        return response.put("plugins", this.facade.getPluginsInBrowser(requestJSON));
    }

    /**
     * An empty path binds this method to the bare "browsers" route; missing managed or search
     * values are dropped from requestJSON, just as type is above.
     */
    @Path("")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getBrowsers(@QueryParam("managed") String managed, @QueryParam("search") String search) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("search", search);
        requestJSON.put("managed", managed);

        JSONObject response = new JSONObject();
        response.put("browsers", this.facade.getBrowserList(requestJSON));
        return response;
    }

    @Path("{browser_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getBrowsers(@PathParam("browser_id") Long browserId) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("browser_id", browserId);

        return this.facade.getBrowserDetails(requestJSON);
    }

}
