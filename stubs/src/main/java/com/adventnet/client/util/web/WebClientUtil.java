/* Stands in for the host's web-client framework: the signed-in user's roles (host.properties). */
package com.adventnet.client.util.web;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

public class WebClientUtil {
    private static final Auth AUTH = new Auth();

    public static Auth getAuthImpl() {
        return AUTH;
    }

    public static class Auth {
        public boolean userExists(String role) {
            return DMUserHandler.isUserInRole(DMUserHandler.getLoginId(), role);
        }
    }
}
