/*
 * Registers the bmp URL type for domain validation when asked, and does nothing when a proxy is
 * configured.
 */
package com.me.bmp.server.proxy;

import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredListener;

import java.util.Properties;

public class BMPProxyListenerImpl implements ProxyConfiguredListener {

    private static final String BMP = "bmp";

    @Override
    public void proxyConfigured(Properties properties) {

    }

    @Override
    public void addUrlsForDomainValidation() {
        // Passes the BMP constant to the ProxyConfiguredHandler singleton.
        ProxyConfiguredHandler.getInstance().addUrlTypeForDomainValidation(BMP);
    }

}
