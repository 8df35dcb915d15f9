/*
 * Supplies only a "Table" entry naming PluginsToWebDomains. It has no column pairs, and each call
 * returns the same field map.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class WebDomainToPluginMimeMapper implements JsonTableMapper {

    HashMap mapper = new HashMap();

    @Override
    public HashMap getMapper() {
        mapper.put("Table", "PluginsToWebDomains");
        return mapper;
    }
    
}
