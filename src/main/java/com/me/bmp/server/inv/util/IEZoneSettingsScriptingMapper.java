/*
 * Maps IE scripting zone settings to IEScriptingZone columns for JsonDataPopulator.populate, with
 * Zone, UserId and primaryKey as in the other zone mappers. The package-private map is refilled on
 * each call and returned as the same object.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class IEZoneSettingsScriptingMapper implements JsonTableMapper {
    HashMap mapper= new HashMap();
	
    public HashMap getMapper() {
        mapper.put("Table","IEScriptingZone");

        // Scripting
        mapper.put("ActiveScripting", "ACTIVE_SCRIPTING");
        mapper.put("AppletScripting", "APPLET_SCRIPTING");
        mapper.put("AllowClipboard", "ALLOW_CLIP_BOARD");
        mapper.put("EnableXSSFilter", "ENABLE_XSS_FILTER");
        mapper.put("AllowStatusBar", "ALLOW_STATUS_BAR");
        mapper.put("AllowWebsiteScript", "ALLOW_WEBSITE_SCRIPT");
        
        mapper.put("Zone","ZONE_ID");
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        return mapper;
    }

}
