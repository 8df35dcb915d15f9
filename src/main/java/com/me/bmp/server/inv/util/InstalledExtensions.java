/*
 * Maps extension metadata such as name, version, description and URLs from JSON to
 * ExtensionDetails columns for JsonDataPopulator.populate, building a new map on each call.
 * extension_group_id and customer_id fill EXTENSION_GROUP_ID and CUSTOMER_ID when the JSON carries
 * them.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class InstalledExtensions implements JsonTableMapper {
	
    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "ExtensionDetails");
        mapper.put("ExtensionName", "NAME");
        mapper.put("extension_group_id", "EXTENSION_GROUP_ID");
        mapper.put("Version", "VERSION");
        mapper.put("Description","DESCRIPTION");
        mapper.put("ShortName","SHORT_NAME");
        mapper.put("UpdateUrl", "UPDATE_URL");
        mapper.put("HomepageUrl", "HOMEPAGE_URL");
        mapper.put("Id","ID");
        mapper.put("customer_id","CUSTOMER_ID");
        
        return mapper;
    }
}
