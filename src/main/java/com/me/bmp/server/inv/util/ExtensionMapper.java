/*
 * Maps extension-group JSON fields to ExtensionGroups columns for JsonDataPopulator.populate. A
 * new map is built on each call, and only fields present in the JSON are set.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ExtensionMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "ExtensionGroups");
        mapper.put("Id", "ID");
        mapper.put("browser_type","BROWSER_TYPE");
        mapper.put("Type", "EXTENSION_TYPE");
        mapper.put("customer_id","CUSTOMER_ID");
        
        return mapper;
    }
}
