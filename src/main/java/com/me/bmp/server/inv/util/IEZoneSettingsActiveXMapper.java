/*
 * Maps Internet Explorer ActiveX zone settings from JSON field names to IEActiveXZone columns for
 * JsonDataPopulator.populate, together with the Zone, UserId and primaryKey keys. Unlike the other
 * zone mappers, the constructor fills the map once, and getMapper returns that same public map
 * each time. A change one caller makes is therefore seen by every later caller of this instance.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/** 
 * Mapper class from activex security values to corresponding table columns
 */

public class IEZoneSettingsActiveXMapper implements JsonTableMapper 
{
    public HashMap mapper = new HashMap();
    public IEZoneSettingsActiveXMapper()
    {
     
        mapper.put("Table","IEActiveXZone");
        mapper.put("DownloadSignedActiveX", "DOWNLOAD_SIGNED_ACTIVE_X");
        mapper.put("DownloadUnsignedActiveX", "DOWNLOAD_UNSIGNED_ACTIVE_X");
        mapper.put("RunActiveX", "RUN_ACTIVE_X");
        mapper.put("ScriptUnSafeActiveX", "SCRIPT_UNSAFE_ACTIVE_X");
        mapper.put("ActiveXUnused", "ACTIVE_X_UNUSED");
        mapper.put("AllowScriptlets", "ALLOW_SCRIPT_LETS");
        mapper.put("OverridePersiteActiveX", "OVERRIDE_PER_SITE_ACTIVE_X");
        mapper.put("ScriptSafeActiveX", "SCRIPT_SAFE_ACTIVE_X");
        mapper.put("BinaryScript", "BINARY_SCRIPT");
        mapper.put("PromptActiveX", "PROMPT_ACTIVE_X");
        mapper.put("AllowActiveXFilter", "ALLOW_ACTIVE_X_FILTER");
        mapper.put("RunAntimalwareSoftware", "RUN_ANTIMALWARE_SOFTWARE");
        
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("Zone","ZONE_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
     }
     public HashMap getMapper() {
         return mapper;
     }
}
