/* Stands in for the host: the client data folder, from host.properties. */
package com.adventnet.sym.server.deploy;

import stubs.HostConfig;

public class DCMetaDataUtil {
    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    public String getClientDataParentDir() {
        return HostConfig.get("host.client_data_parent_dir");
    }
}
