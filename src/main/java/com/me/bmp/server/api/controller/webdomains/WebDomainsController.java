package com.me.bmp.server.api.controller.webdomains;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.Path;

/**
 * Web domains; nothing in the module backs an endpoint here yet.
 */
@Path("webdomains")
@CustomerSegmented
public class WebDomainsController extends BSPBaseController {
}
