/*
 * Authentication filter for the BSP REST API. It is registered as a JAX-RS provider at
 * authentication priority, so it runs in the authentication stage ahead of authorization filters.
 * All checking is inherited, and filter only delegates to RestAuthenticationFilter.
 */
package com.me.bmp.server.api.common.filter;

import com.me.ems.framework.common.api.filters.RestAuthenticationFilter;

import java.io.IOException;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(Priorities.AUTHENTICATION)
public class BSPRestAuthenticationFilter extends RestAuthenticationFilter {

    /**
     * The JAX-RS runtime injects ResourceInfo and the servlet request for each request.
     */
    @Context
    private ResourceInfo resourceInfo;

    @Context
    private HttpServletRequest request;

    private static Logger logger = Logger.getLogger(RestAuthenticationFilter.class.getName());

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        super.filter(containerRequestContext);
    }
}
