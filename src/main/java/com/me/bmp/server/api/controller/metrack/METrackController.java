/*
 * Records a page visit by handing the request body, converted to JSON, to
 * METrackerFacade.updateModule.
 */
package com.me.bmp.server.api.controller.metrack;

import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.metracker.METrackerFacade;
import com.me.bmp.util.JSONUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.json.JSONException;

/**
 * Usage tracking: a click on a module page, body {module_name, page_name}.
 */
@Path("metrack")
@CustomerSegmented
public class METrackController extends BSPBaseController {

    /**
     * The empty path maps this POST to the class path itself.
     */
    @Path("")
    @POST
    public Response updateModule(Map body) throws Exception {
        try {
            new METrackerFacade().updateModule(JSONUtil.mapToJSON(body));
        } catch (JSONException ex) {
            throw new APIException(Response.Status.BAD_REQUEST, null, ex.getMessage());
        }
        return Response.noContent().build();
    }
}
