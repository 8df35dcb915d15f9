/* Stands in for the host: the signed-in user's ids, from host.properties (no sign-in here). */
package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

public class AuthUtilAccessAPI {
    public Long getLoginID() {
        return DMUserHandler.getLoginId();
    }

    public Long getUserID() {
        return DMUserHandler.getDCUserID(getLoginID());
    }
}
