/*
 * Builds a new map on each call for JsonDataPopulator.populate, which uses the Table entry to name
 * the InvChromeContentRestrict row. Every other key is a JSON field whose value, when present, is
 * set into the mapped column.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ChromeContentSettingsMapper implements JsonTableMapper {

    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InvChromeContentRestrict");
        mapper.put("cookies", "COOKIES_SETTING");
        mapper.put("images", "IMAGES_SETTING");
        mapper.put("javascript", "JAVASCRIPT_SETTING");
        mapper.put("location", "GEOLOCATION_SETTING");
        mapper.put("plugins", "PLUGINS_SETTING");
        mapper.put("popups", "POPUPS_SETTING");
        mapper.put("notifications", "NOTIFICATIONS_SETTING");
        // Here the JSON names differ from the columns, so microphone fills AUDIO_CAPTURE_ALLOWED
        // and camera fills VIDEO_CAPTURE_ALLOWED.
        mapper.put("microphone", "AUDIO_CAPTURE_ALLOWED");
        mapper.put("camera", "VIDEO_CAPTURE_ALLOWED");
        mapper.put("automaticDownloads", "AUTO_PROMPTING_FOR_FILE_DOWNLOADS");
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        mapper.put("browser_type", "MANAGED_BROWSER_ID");
        return mapper;
    }
}
