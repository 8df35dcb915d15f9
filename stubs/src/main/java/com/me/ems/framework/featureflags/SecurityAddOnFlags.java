/* Stands in for the host: the security add-on's licence type, from host.properties. */
package com.me.ems.framework.featureflags;

import stubs.HostConfig;

public class SecurityAddOnFlags {
    private static final SecurityAddOnFlags INSTANCE = new SecurityAddOnFlags();

    public static SecurityAddOnFlags getInstance() {
        return INSTANCE;
    }

    public String getLicenseType() {
        return HostConfig.get("host.addon_license_type");
    }
}
