/* Stands in for the host: the signed-in customer and the deployment flags, from host.properties. */
package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.util.EMSProductUtil;
import stubs.HostConfig;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public Long getCustomerId() {
        String id = HostConfig.get("host.customer_id", "");
        return id.isEmpty() ? null : Long.valueOf(id);
    }

    public boolean isMSP() {
        return Boolean.parseBoolean(HostConfig.get("host.msp"));
    }

    public static boolean isSAS() {
        return Boolean.parseBoolean(HostConfig.get("host.sas"));
    }

    public static boolean isBSPProduct() {
        return EMSProductUtil.getEMSProductCode().contains("BMP");
    }
}
