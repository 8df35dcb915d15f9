/* Stands in for the host: demo mode, from host.properties. */
package com.me.devicemanagement.framework.server.api;

import stubs.HostConfig;

public class DemoUtilAPI {
    public boolean isDemoMode() {
        return Boolean.parseBoolean(HostConfig.get("host.demo_mode"));
    }
}
