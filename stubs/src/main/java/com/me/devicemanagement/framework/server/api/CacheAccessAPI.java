/* Stands in for the host's cache: entries are host.properties keys "host.cache.<name>". */
package com.me.devicemanagement.framework.server.api;

import stubs.HostConfig;

public class CacheAccessAPI {
    public Object getCache(String name, int cacheType) {
        String value = HostConfig.get("host.cache." + name);
        return "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value;
    }
}
