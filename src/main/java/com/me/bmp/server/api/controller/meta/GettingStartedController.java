package com.me.bmp.server.api.controller.meta;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.Path;

/**
 * Getting-started data; nothing in the module backs an endpoint here yet (the login page data is
 * served by LoginDataServlet).
 */
@Path("getting_started")
@CustomerSegmented
public class GettingStartedController extends BSPBaseController {
}
