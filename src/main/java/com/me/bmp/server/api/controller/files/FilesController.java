/*
 * Lists and adds file types through FileTypeUtil, with a new instance for each request. Neither
 * endpoint uses wrapUserJSONToServerJSON: the list request is built from query parameters, and the
 * add request from the body with one key renamed.
 */
package com.me.bmp.server.api.controller.files;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.FileTypes.FileTypeUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.json.JSONObject;

/**
 * File types: list with search and paging, add by name.
 */
@Path("files")
@CustomerSegmented
public class FilesController extends BSPBaseController {

    @Path("file_types")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject getFileTypes(@Context UriInfo uriInfo) throws Exception {
        JSONObject request = BSPAPIUtil.getNewInstance().getQueryParams(uriInfo.getQueryParameters());
        // The absolute path of this request is added as request_url beside the query parameters.
        request.put("request_url", uriInfo.getAbsolutePath().toString());
        return new FileTypeUtil().getAvailableFileTypes(request);
    }

    @Path("file_types")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public JSONObject addFileType(Map body) throws Exception {
        JSONObject request = JSONUtil.mapToJSON(body);
        // The API's file_type key becomes FileType; all other body keys pass through unchanged.
        JSONUtil.renameKey(request, "file_type", "FileType");
        return new FileTypeUtil().addFileTypes(request);
    }
}
