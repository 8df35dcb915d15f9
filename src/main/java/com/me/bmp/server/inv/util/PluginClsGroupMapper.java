/*
 * Builds a mapping whose "Table" entry names the PluginGroups table and whose other entries pair
 * input keys with column names. Each getMapper call writes into the same field map and returns
 * that one instance.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class PluginClsGroupMapper implements JsonTableMapper {

    HashMap mapper = new HashMap();

    @Override
    public HashMap getMapper() {
        // Re-putting the same keys on every call leaves the content unchanged, but callers share
        // and can alter the returned map.
        mapper.put("Table", "PluginGroups");
        mapper.put("Type", "PLUGIN_TYPE");
        mapper.put("GUID", "CLS_ID");
        mapper.put("binary_id", "PLUGIN_GROUP_ID");
        mapper.put("customer_id", "CUSTOMER_ID");
        return mapper;
    }
    
}
