/* Stands in for the host: the URL types whose domains the proxy check validates. */
package com.me.devicemanagement.onpremise.server.common;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProxyConfiguredHandler {
    private static final ProxyConfiguredHandler INSTANCE = new ProxyConfiguredHandler();
    private final Set<String> urlTypes = ConcurrentHashMap.newKeySet();

    public static ProxyConfiguredHandler getInstance() {
        return INSTANCE;
    }

    public void addUrlTypeForDomainValidation(String urlType) {
        urlTypes.add(urlType);
    }
}
