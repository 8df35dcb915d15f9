/*
 * Lists and adds native messaging hosts through NativeHostsHandler. Listing renames the search
 * parameter and adds the request URL before passing the query parameters on. Adding converts user
 * keys to server keys and rejects a blank name before it calls the handler.
 */
package com.me.bmp.server.api.controller.nativehost;

import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.nativehosts.NativeHostsHandler;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

/**
 * Native messaging hosts: list with search and paging, add by name.
 */
@Path("native_hosts")
@CustomerSegmented
public class NativeHostController extends BSPBaseController {

    NativeHostsHandler handler = new NativeHostsHandler();

    @Path("")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getNativeHosts(@Context UriInfo uriInfo) throws Exception {
        JSONObject request = BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters());
        // The API's search parameter is passed on under search_bsp.
        JSONUtil.renameKey(request, "search", "search_bsp");
        // request_url carries the absolute path of this request.
        request.put("request_url", uriInfo.getAbsolutePath().toString());
        return handler.getNativeMessagingHosts(request);
    }

    @Path("")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject addNativeHost(Map body) throws Exception {
        JSONObject request = BSPAPIUtil.getNewInstance().wrapUserJSONToServerJSON(JSONUtil.mapToJSON(body));
        // optString yields "" for a missing NAME and trim removes whitespace, so a missing, empty
        // or blank name all get a 400 with error_code "400" from BSPExceptionMapper.
        if (request.optString("NAME").trim().isEmpty()) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "Native host name is required");
        }
        return handler.addNativeHost(request);
    }
}
