package com.me.bmp.server.api.controller.compliance;

import com.me.bmp.server.api.controller.BSPBaseController;
import com.me.dc.common.api.annotations.CustomerSegmented;

import javax.ws.rs.Path;

/**
 * Compliance; nothing in the module backs an endpoint here yet (a browser's compliance is served
 * under browsers/{browser_id}/compliance).
 */
@Path("compliance")
@CustomerSegmented
public class ComplianceController extends BSPBaseController {
}
