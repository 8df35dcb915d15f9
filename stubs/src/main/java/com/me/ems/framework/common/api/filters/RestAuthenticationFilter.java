/* Stands in for the host's REST authentication: refuses with 401 when no user is signed in (host.properties). */
package com.me.ems.framework.common.api.filters;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.io.IOException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

public class RestAuthenticationFilter implements ContainerRequestFilter {
    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        if (DMUserHandler.getLoginId() == null) {
            containerRequestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
        }
    }
}
