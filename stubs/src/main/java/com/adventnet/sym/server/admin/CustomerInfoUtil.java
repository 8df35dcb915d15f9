/* Stands in for the host: the signed-in customer, from host.properties. */
package com.adventnet.sym.server.admin;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public Long getCustomerId() {
        return com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
    }
}
