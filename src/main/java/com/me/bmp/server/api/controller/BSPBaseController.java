/*
 * Empty base for BSP controllers, declaring JSON input and application/bsp.v1+json output.
 */
package com.me.bmp.server.api.controller;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

@Provider
@Produces("application/bsp.v1+json")
@Consumes({"application/json"})
public class BSPBaseController {

}
