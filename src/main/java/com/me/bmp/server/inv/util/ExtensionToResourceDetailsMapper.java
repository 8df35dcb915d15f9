/*
 * Maps per-resource extension details to InstalledExtensionDetailsInResource columns for
 * JsonDataPopulator.populate. Any key the JSON lacks leaves its column unset, including
 * res_to_extension, which fills RES_TO_EXTN_ID.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ExtensionToResourceDetailsMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InstalledExtensionDetailsInResource");
        mapper.put("MayDisableByUser", "MAY_DISABLE_BY_USER");
        mapper.put("State","EXTN_STATE");
        mapper.put("OfflineEnabled","OFFLINE_ENABLED");
        mapper.put("res_to_extension", "RES_TO_EXTN_ID");
        mapper.put("ExtensionInstallType", "EXTN_INSTALL_TYPE");
                
        return mapper;
    }
}
