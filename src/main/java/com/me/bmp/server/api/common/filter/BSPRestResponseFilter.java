package com.me.bmp.server.api.common.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

/**
 * The module's response filter, registered with its controllers: responses pass unchanged.
 */
@Provider
public class BSPRestResponseFilter implements ContainerResponseFilter {

    /**
     * Empty body: status, headers and entity go out exactly as the resource produced them.
     */
    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
    }
}
