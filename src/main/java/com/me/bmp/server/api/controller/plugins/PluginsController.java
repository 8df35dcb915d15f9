/*
 * Exposes three GET routes over one PluginFacade: plugin details by id, an overall summary, and a
 * list driven by the request's query parameters. Path and query values are packed into a
 * JSONObject before each facade call.
 */
package com.me.bmp.server.api.controller.plugins;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.plugins.PluginFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

@Path("plugins")
@CustomerSegmented
public class PluginsController extends BSPBaseController {
    PluginFacade facade = new PluginFacade();

    /**
     * "plugins/summary" also fits this template, but JAX-RS prefers the literal "summary" path, so
     * that request reaches getPluginSummary instead of failing to parse "summary" as a Long.
     */
    @Path("{plugin_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getPluginDetails(@PathParam("plugin_id") Long pluginId) throws Exception {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("plugin_id", pluginId);
        return facade.getIndividualPluginDetails(requestJSON);
    }

    @Path("summary")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getPluginSummary() throws Exception {
        return facade.getPluginsSummary(new JSONObject());
    }

    @Path("")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Object getPlugins(@Context UriInfo uriInfo) throws Exception {
        JSONObject requestJSON = BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters());
        return facade.getPlugins(requestJSON);
    }

}
