/*
 * Maps the three IE download settings to IEDownloadsZone columns, along with the shared Zone,
 * UserId and primaryKey keys. getMapper refills and returns the single public map of the instance,
 * so all callers of one instance share it.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/** 
 * Mapper class from Downloads values to corresponding table columns
 */

public class IEZoneSettingsDownloads implements JsonTableMapper 
{
    public HashMap mapper = new HashMap();
    public HashMap getMapper() {
        mapper.put("Table","IEDownloadsZone");
        mapper.put("FontDownload", "FONT_DOWNLOAD");
        mapper.put("FileDownload", "FILE_DOWNLOAD");
        mapper.put("PromptFileDownloads", "PROMPT_FILE_DOWNLOADS");
        mapper.put("Zone","ZONE_ID");
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        return mapper;
    }

}
