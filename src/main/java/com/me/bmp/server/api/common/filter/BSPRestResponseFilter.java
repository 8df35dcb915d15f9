package com.me.bmp.server.api.common.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

/**
 * API responses carry user data: they are not cached and their type is not sniffed.
 */
@Provider
public class BSPRestResponseFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        responseContext.getHeaders().putSingle("Cache-Control", "no-store");
        responseContext.getHeaders().putSingle("X-Content-Type-Options", "nosniff");
    }
}
