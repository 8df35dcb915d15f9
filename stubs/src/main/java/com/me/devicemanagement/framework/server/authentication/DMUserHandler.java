/* Stands in for the host: the signed-in user and roles, from host.properties (no sign-in here). */
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import stubs.HostConfig;

/**
 * Only the login in host.properties is known: other login ids give null or false, unlike the host,
 * which serves all its users.
 */
public class DMUserHandler {
    public static Long getLoginId() {
        String id = HostConfig.get("host.user.login_id", "");
        return id.isEmpty() ? null : Long.valueOf(id);
    }

    public static Long getDCUserID(Long loginId) {
        return loginId != null && loginId.equals(getLoginId()) ? Long.valueOf(HostConfig.get("host.user.id")) : null;
    }

    public static String getDCUser(Long loginId) {
        return loginId != null && loginId.equals(getLoginId()) ? HostConfig.get("host.user.name") : null;
    }

    public static boolean isUserInRole(Long loginId, String role) {
        return loginId != null && loginId.equals(getLoginId())
                && Arrays.asList(HostConfig.get("host.user.roles", "").split("\\s*,\\s*")).contains(role);
    }

    public static List getLoginIDsForAAARoleName(String role, Long customerId) {
        List loginIds = new ArrayList();
        Long loginId = getLoginId();
        if (isUserInRole(loginId, role) && (customerId == null || customerId.equals(CustomerInfoUtil.getInstance().getCustomerId()))) {
            loginIds.add(loginId);
        }
        return loginIds;
    }
}
