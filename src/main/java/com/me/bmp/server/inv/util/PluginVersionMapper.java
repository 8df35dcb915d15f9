/*
 * Builds a mapping whose "Table" entry names PluginVersionGroups and whose other entries pair
 * input keys with column names. Each getMapper call refills and returns the one field map.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class PluginVersionMapper implements JsonTableMapper {

    HashMap mapper = new HashMap();

    @Override
    public HashMap getMapper() {
        mapper.put("Table", "PluginVersionGroups");
        // cls_group_id maps to PLUGIN_GROUP_ID, the column that PluginClsGroupMapper fills from
        // binary_id.
        mapper.put("cls_group_id", "PLUGIN_GROUP_ID");
        mapper.put("GuidName", "PLUGIN_NAME");
        mapper.put("major_version", "MAJOR_PLUGIN_VERSION");
        mapper.put("binary_id", "PLUGIN_VERSION_GROUP_ID");
        return mapper;
    }
    
}
