/* Stands in for the host: a listener the host calls when the proxy settings change. */
package com.me.devicemanagement.onpremise.server.common;

import java.util.Properties;

public interface ProxyConfiguredListener {
    void proxyConfigured(Properties properties);

    void addUrlsForDomainValidation();
}
