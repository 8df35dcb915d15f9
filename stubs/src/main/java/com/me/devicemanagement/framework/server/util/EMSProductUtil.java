/* Stands in for the host: the product code, from host.properties. */
package com.me.devicemanagement.framework.server.util;

import stubs.HostConfig;

public class EMSProductUtil {
    public static String getEMSProductCode() {
        return HostConfig.get("host.product_code", "");
    }
}
