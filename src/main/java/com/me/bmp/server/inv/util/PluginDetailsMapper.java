/*
 * Builds a mapping whose "Table" entry names PluginDetails and whose other entries pair input keys
 * with column names. The map is held in a field, so every call returns the same instance.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class PluginDetailsMapper implements JsonTableMapper {

    HashMap mapper = new HashMap();

    @Override
    public HashMap getMapper() {
        mapper.put("Table", "PluginDetails");
        mapper.put("version_group_id", "PLUGIN_VERSION_GROUP_ID");
        mapper.put("FileVersion", "MINOR_PLUGIN_VERSION");
        mapper.put("customer_id", "CUSTOMER_ID");
        // Here binary_id maps to PLUGIN_ID, while the other mappers map it to their own table's id
        // column.
        mapper.put("binary_id", "PLUGIN_ID");
        return mapper;
    }
 
}
