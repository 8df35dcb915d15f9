/* Stands in for the host: role checks for a login, from host.properties. */
package com.adventnet.sym.server.authentication;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

public class DCCoreUserHandler {
    public static boolean isUserInRole(Long loginId, String role) {
        return DMUserHandler.isUserInRole(loginId, role);
    }
}
