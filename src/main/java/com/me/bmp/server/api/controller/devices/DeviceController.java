/*
 * Starts device scans and reports the last scan's summary through BSPDeviceFacade. The scan body
 * is converted to JSON as given, without wrapUserJSONToServerJSON. The summary request is built
 * from all the query parameters.
 */
package com.me.bmp.server.api.controller.devices;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.device.BSPDeviceFacade;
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

@Path("devices")
@CustomerSegmented
public class DeviceController extends BSPBaseController {

    BSPDeviceFacade facade = new BSPDeviceFacade();

    @Path("scan")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response scanDevices(Map request) throws Exception {
        // Responds 204 once scanDevices returns; no scan result is sent back.
        facade.scanDevices(JSONUtil.mapToJSON(request));
        return Response.noContent().build();
    }

    @Path("scan/summary")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getLastScanSummary(@Context UriInfo uriInfo) throws Exception {
        // Each query parameter becomes a field of the facade's request object.
        return facade.getLastScanSummary(BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters()));
    }
}
