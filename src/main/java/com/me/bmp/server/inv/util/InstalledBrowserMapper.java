/*
 * Maps installed-browser JSON fields to InstalledBrowsers columns, with browser_version_id filling
 * BROWSER_GROUP_ID. The map is one field that is refilled on each call.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class InstalledBrowserMapper implements JsonTableMapper {
    HashMap mapper= new HashMap();
	
    public HashMap getMapper() {
        mapper.put("Table","InstalledBrowsers");
        mapper.put("browser_version_id", "BROWSER_GROUP_ID");
        mapper.put("ProductVersion","APPLICATION_VERSION");
        mapper.put("bspBrowserVersion", "BSP_APPLICATION_VERSION");
        return mapper;
    }

}
