/*
 * Maps resource_id and extension_id to MANAGED_RESOURCE_ID and EXTENSION_ID of a
 * ResourceToExtensions row for JsonDataPopulator.populate, building a new map on each call.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ExtensionToResourceMapper implements JsonTableMapper {

    public HashMap getMapper() 
    {
        HashMap mapper = new HashMap();
        mapper.put("Table", "ResourceToExtensions");
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        mapper.put("extension_id", "EXTENSION_ID");
        return mapper;
    }
}
