/*
 * Stands in for the host's licence. It refuses: the licence type and product type come from
 * host.properties, but no computers or servers are licensed.
 */
package com.me.devicemanagement.framework.server.license;

import stubs.HostConfig;

public class LicenseProvider {
    private static final LicenseProvider INSTANCE = new LicenseProvider();

    public static LicenseProvider getInstance() {
        return INSTANCE;
    }

    public String getLicenseType() {
        return HostConfig.get("host.license_type");
    }

    public String getProductType() {
        return HostConfig.get("host.product_type");
    }

    public String getNoOfComutersManaged() {
        return "0";
    }

    public boolean isServerPropertyPresent() {
        return false;
    }

    public String getNoOfServersLicense() {
        return "0";
    }
}
