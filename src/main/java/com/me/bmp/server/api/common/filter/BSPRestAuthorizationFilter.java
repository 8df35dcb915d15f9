/*
 * Enforces @RolesAllowed before a resource method runs. When no listed role is satisfied, the
 * request is aborted with a 403 and a JSON body in the same shape BSPExceptionMapper uses.
 */
package com.me.bmp.server.api.common.filter;

import com.adventnet.client.util.web.WebClientUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.annotation.Priority;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;

/**
 * Runs after authentication: a resource method (or its class) marked @RolesAllowed is served only
 * to a user holding one of the roles.
 */
@Provider
@Priority(Priorities.AUTHORIZATION)
public class BSPRestAuthorizationFilter implements ContainerRequestFilter {

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // resourceInfo is injected by the JAX-RS runtime. When it or the matched method is absent,
        // the request passes unchecked.
        Method method = resourceInfo == null ? null : resourceInfo.getResourceMethod();
        if (method == null) {
            return;
        }
        // An annotation on the method overrides the one on its class; the two are never merged.
        RolesAllowed roles = method.isAnnotationPresent(RolesAllowed.class) ? method.getAnnotation(RolesAllowed.class)
                : resourceInfo.getResourceClass().getAnnotation(RolesAllowed.class);
        if (roles == null) {
            return;
        }
        // The first role for which userExists returns true admits the request. An empty roles list
        // admits no one and falls through to the 403.
        for (String role : roles.value()) {
            if (WebClientUtil.getAuthImpl().userExists(role)) {
                return;
            }
        }
        JSONObject body = new JSONObject();
        body.put("error_code", "403");
        body.put("error_description", "Permission denied");
        requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON).entity(body.toString()).build());
    }
}
