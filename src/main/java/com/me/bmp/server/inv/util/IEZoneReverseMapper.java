/*
 * Maps column names of the IE zone tables back to the JSON field names the forward mappers use,
 * holding ActiveX, download, miscellaneous, scripting, user-authentication and .NET Framework
 * settings in one flat map. Unlike the forward mappers, it has no Table entry and no Zone, UserId
 * or primaryKey keys, so it only translates setting columns. The package-private field is filled
 * on each getMapper call, so repeated calls return the same, already filled instance.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class IEZoneReverseMapper implements JsonTableMapper {
    HashMap mapper= new HashMap();
	
    public HashMap getMapper() 
    {
        // The entries from here through RUN_ANTIMALWARE_SOFTWARE mirror the ActiveX mapper's
        // columns in IEActiveXZone.
        mapper.put("DOWNLOAD_SIGNED_ACTIVE_X", "DownloadSignedActiveX");
        mapper.put("DOWNLOAD_UNSIGNED_ACTIVE_X", "DownloadUnsignedActiveX");
        mapper.put("RUN_ACTIVE_X", "RunActiveX");
        mapper.put("SCRIPT_SAFE_ACTIVE_X", "ScriptUnSafeActiveX");
        mapper.put("ACTIVE_X_UNUSED", "ActiveXUnused");
        mapper.put("ALLOW_SCRIPT_LETS", "AllowScriptlets");
        mapper.put("OVERRIDE_PER_SITE_ACTIVE_X", "OverridePersiteActiveX");
        mapper.put("SCRIPT_SAFE_ACTIVE_X", "ScriptSafeActiveX");
        mapper.put("BINARY_SCRIPT", "BinaryScript");
        mapper.put("PROMPT_ACTIVE_X", "PromptActiveX");
        mapper.put("ALLOW_ACTIVE_X_FILTER", "AllowActiveXFilter");
        mapper.put("RUN_ANTIMALWARE_SOFTWARE", "RunAntimalwareSoftware");
        // FONT_DOWNLOAD through PROMPT_FILE_DOWNLOADS mirror IEZoneSettingsDownloads, which maps
        // to IEDownloadsZone.
        mapper.put("FONT_DOWNLOAD", "FontDownload");
        mapper.put("FILE_DOWNLOAD", "FileDownload");
        mapper.put("PROMPT_FILE_DOWNLOADS", "PromptFileDownloads");
        // This block, through RENDER_LEGACY_FILTERS, mirrors the miscellaneous mapper's
        // IEMiscellaneousZone columns.
        mapper.put("ALLOW_SCRIPTING_INTERNET", "AllowScriptingInternet");
        mapper.put("ACCESS_DATA_ACROSS_DOMAINS", "AccessDataAcrossDomains");
        mapper.put("SUBMIT_NON_ENCRYPTED_FORM", "SubmitNonEncryptedForm");
        mapper.put("USER_DATA_PERSISTENCE", "UserdataPersistence");
        mapper.put("NAVIGATE_SUBFRAMES_ACROSS_DOMAINS", "NavigateSubFramesAcrossDomains");
        mapper.put("ALLOW_META_REFRESH", "AllowMETAREFRESH");
        mapper.put("DISPLAY_MIXED_CONTENT", "DisplayMixedContent");
        mapper.put("INCLUDE_LOCAL_DIR", "IncludeLocalDir");
        mapper.put("DRAG_AND_DROP", "DragAndDrop");
        mapper.put("LAUNCH_PROGRAMS_IN_IFRAME", "LaunchProgramsInIFRAME");
        mapper.put("APPS_UNSAFE_FILES", "AppsUnsafeFiles");
        mapper.put("USE_POPUP_BLOCKER", "UsePopUpBlocker");
        mapper.put("DONT_PROMPT_FOR_CERTIFICATE", "DontPromptForCertificate");
        mapper.put("OPEN_FILES_BASED_CONTENTS", "OpenFilesBasedContents");
        mapper.put("LESS_PRIVILEGED_WEBSITES", "LessPrivilegedWebsites");
        mapper.put("ALLOW_SCRIPT_INITIATED_WINDOWS", "AllowScriptInitiatedWindows");
        mapper.put("ALLOW_WEBSITE_WINDOWS", "AllowWebsiteWindows");
        mapper.put("ALLOW_RESTRICTED_PROTOCOLS", "AllowRestrictedProtocols");
        mapper.put("SMART_SCREEN_FILTER", "SmartScreenFilter");
        mapper.put("DRAG_ACROSS_DOMAINS_SAME_WINDOWS", "DragAcrossDomainsSameWindows");
        mapper.put("DRAG_ACROSS_DOMAINS_DIFF_WINDOWS", "DragAcrossDomainsDiffWindows");
        mapper.put("RENDER_LEGACY_FILTERS", "RenderLegacyFilters");
        // The scripting columns run through ALLOW_WEBSITE_SCRIPT, and LOGON after them mirrors the
        // single user-authentication setting.
        mapper.put("ACTIVE_SCRIPTING", "ActiveScripting");
        mapper.put("APPLET_SCRIPTING", "AppletScripting");
        mapper.put("ALLOW_CLIP_BOARD", "AllowClipboard");
        mapper.put("ENABLE_XSS_FILTER", "EnableXSSFilter");
        mapper.put("ALLOW_STATUS_BAR", "AllowStatusBar");
        mapper.put("ALLOW_WEBSITE_SCRIPT", "AllowWebsiteScript");
        mapper.put("LOGON", "Logon");
        
        // The .NET Framework columns mirror IEDotNETFrameworkMapper. Each column name appears in
        // only one source table, which lets one map serve all six groups.
        mapper.put("SIGNED_AUTHENTICODE", "SignedAuthenticode");
        mapper.put("UNSIGNED_AUTHENTICODE", "UnSignedAuthenticode");
        mapper.put("XAML_BROWSER_APP", "XamlBrowserApp");
        mapper.put("XPS_DOCS", "XpsDocs");
        mapper.put("LOOSE_XAML", "LooseXaml");
        
        return mapper;
    }

}
