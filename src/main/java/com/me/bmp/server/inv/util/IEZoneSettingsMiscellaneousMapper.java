/*
 * Maps Internet Explorer miscellaneous zone settings to IEMiscellaneousZone columns for
 * JsonDataPopulator.populate. These include cross-domain access, pop-up blocking and SmartScreen.
 * Each getMapper call puts every entry again into the instance's one public map, so repeated calls
 * return the same object with the same contents.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/** 
 * Mapper class from Miscellaneous values to corresponding table columns
 */

public class IEZoneSettingsMiscellaneousMapper implements JsonTableMapper 
{
    public HashMap mapper = new HashMap();
    public HashMap getMapper() {
        // Miscellaneous
        mapper.put("AllowScriptingInternet", "ALLOW_SCRIPTING_INTERNET");
        mapper.put("AccessDataAcrossDomains", "ACCESS_DATA_ACROSS_DOMAINS");
        mapper.put("SubmitNonEncryptedForm", "SUBMIT_NON_ENCRYPTED_FORM");
        mapper.put("UserdataPersistence", "USER_DATA_PERSISTENCE");
        mapper.put("NavigateSubFramesAcrossDomains", "NAVIGATE_SUBFRAMES_ACROSS_DOMAINS");
        mapper.put("AllowMETAREFRESH", "ALLOW_META_REFRESH");
        mapper.put("DisplayMixedContent", "DISPLAY_MIXED_CONTENT");
        mapper.put("IncludeLocalDir", "INCLUDE_LOCAL_DIR");
        mapper.put("DragAndDrop", "DRAG_AND_DROP");
        mapper.put("LaunchProgramsInIFRAME", "LAUNCH_PROGRAMS_IN_IFRAME");
        mapper.put("AppsUnsafeFiles", "APPS_UNSAFE_FILES");
        mapper.put("UsePopUpBlocker", "USE_POPUP_BLOCKER");
        mapper.put("DontPromptForCertificate", "DONT_PROMPT_FOR_CERTIFICATE");
        mapper.put("OpenFilesBasedContents", "OPEN_FILES_BASED_CONTENTS");
        mapper.put("LessPrivilegedWebsites", "LESS_PRIVILEGED_WEBSITES");
        mapper.put("AllowScriptInitiatedWindows", "ALLOW_SCRIPT_INITIATED_WINDOWS");
        mapper.put("AllowWebsiteWindows", "ALLOW_WEBSITE_WINDOWS");
        mapper.put("AllowRestrictedProtocols", "ALLOW_RESTRICTED_PROTOCOLS");
        mapper.put("SmartScreenFilter", "SMART_SCREEN_FILTER");
        mapper.put("DragAcrossDomainsSameWindows", "DRAG_ACROSS_DOMAINS_SAME_WINDOWS");
        mapper.put("DragAcrossDomainsDiffWindows", "DRAG_ACROSS_DOMAINS_DIFF_WINDOWS");
        mapper.put("RenderLegacyFilters", "RENDER_LEGACY_FILTERS");
        
        // These fill ZONE_ID, COMPUTER_USER_ID and PRIMARY_ID as in the other IE zone mappers, so
        // one JSON object carrying these keys can identify a row in each zone table.
        mapper.put("Zone","ZONE_ID");
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        
        
        
        // The Table entry is added last here, but its position has no effect. HashMap does not
        // keep insertion order, and populate reads Table by key and skips it while iterating.
        mapper.put("Table","IEMiscellaneousZone");
        return mapper;
    }

}
