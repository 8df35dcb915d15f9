/*
 * Serves the bare "extension" route by turning all of the request's query parameters into a
 * JSONObject through BSPAPIUtil and returning ExtensionFacade.get's result unchanged.
 */
package com.me.bmp.server.api.controller.extensions;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.ExtensionFacade;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

/**
 * Controller to list extensions, filtered by the request's query parameters.
 *
 */
@Path("extension")
@CustomerSegmented
public class ExtensionController extends BSPBaseController 
{
    ExtensionFacade extensionFacade = new ExtensionFacade();

	@Path("")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public JSONObject getExtensions(@Context UriInfo uriInfo) throws Exception {
		// No parameter names are checked here, so any key the client sends is handed to the
		// facade, which decides which ones it uses.
		JSONObject requestJSON = BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters());
		return this.extensionFacade.get(requestJSON);
	} 

}
