/*
 * Readable labels, mostly one per browser policy setting, plus labels for collection, customer,
 * profile, group and resource ids. Each is a plain String with spaces and mixed case, unlike the
 * upper-case column names used in queries; nothing here keeps two labels from sharing the same
 * text.
 */
package com.me.bmp.server.constants;

public class BSPOnelineLoggerConstant {
    
    /**
     * Labels for single ids and the agent setting data, ahead of the per-setting labels.
     */
    public static final String COLLECTION_ID="Collection ID";
    public static final String CUSTOMER_ID="Customer ID";
    public static final String AGENT_SETTING_DATA = "Agent Setting Data";
    public static final String PROFILE_TYPE="Profile Type";
    public static final String ADD_ON_MANAGEMENT="Add-on Management";
    public static final String DOWNLOAD_ACCESS_CONF="Download Access";
    public static final String PHISHING="Phishing";
    public static final String DOWNLOAD_RESTRICTION="Download Restriction";
    public static final String BLOCK_BHO="Block BHO";
    public static final String FLASH_RESTRICTION="Flash Restriction";
    public static final String IE_SCRIPTING="IE Scripting";
    public static final String UNSIGNED_PLUGINS="Unsigned Plugins";
    public static final String FILE_SELECTION_DIALOG="File Selection Dialog";
    public static final String AUTO_FILL="Auto Fill";
    public static final String PASSWORD_MANAGER="Password Manager";
    public static final String THIRD_PARTY_COOKIES="Third Party Cookies";
    /**
     * This constant's label reads "Web filter", not "URL filter".
     */
    public static final String URL_FILTER="Web filter";
    public static final String MANAGED_BROWSER="Managed Browser";
    public static final String COOKIES="Cookies";
    public static final String PLUGINS="Plugins";
    public static final String AUDIO_CAPTURE="Audio Capture";
    public static final String VIDEO_CAPTURE="Video Capture";
    /**
     * Allowed and blocked URL lists each get their own label, for audio, video, plugins and
     * cookies.
     */
    public static final String AUDIO_CAPTURE_ALLOWED_URLS="Audio Capture Allowed URLs";
    public static final String AUDIO_CAPTURE_BLOCKED_URLS="Audio Capture blocked URLs";
    public static final String VIDEO_CAPTURE_ALLOWED_FOR_URLS="Video Capture Allowed URLS";
    public static final String VIDEO_CAPTURE_BLOCKED_FOR_URLS="Video Capture Blocked URLs";
    public static final String PLUGINS_ALLOWED_FOR_URLS="Plugins Capture Allowed URLS";
    public static final String PLUGINS_BLOCKED_FOR_URLS="Plugins Capture Blocked URLS";
    public static final String COOKIES_ALLOWED_FOR_URLS="Cookies Allowed URLS";
    public static final String COOKIES_BLOCKED_FOR_URLS="Cookies Blocked URLS";
    public static final String COOKIES_SESSION_ONLY_FOR_URLS="Cookies Session only Blocked URLS";    
    
    /**
     * Proxy payload labels are split by browser, one for Chrome or Edge and one for Firefox.
     */
    public static final String CHROME_OR_EDGE_PROXY_PAYLOAD = "Chrome or Edge Proxy Payload";
    public static final String FIREFOX_PROXY_PAYLOAD = "Firefox Proxy Payload";
    public static final String ENABLE_BROWSER_EXTENSIONS="Enable Browser Extensions";
    public static final String RESTRICT_ACTIVEX_INSTALL="Restrict ActiveX Install";
    public static final String TURN_OFF_BLOCKING_OF_OUTDATED_ACTIVEX="Turn off Blocking of outdated activex";
    public static final String IEZONE_SETTINGS_PAYLOAD="IEZone Settings Payload";
    
    /**
     * Labels for overriding browser warnings and certificate errors.
     */
    public static final String SAFE_BROWSING_PROCEED_ANYWAY="Safe browsing proceed anyway";
    public static final String CHROME_SSL_ERROR_OVERRIDE="SSL error override";
    public static final String PREVENT_IGNORING_CERTIFICATE_ERRORS="Prevent Ignoring Cert errors";
    
    /**
     * Labels for signature, certificate and download checks.
     */
    public static final String CHECK_EXE_SIGNATURES="Check exe sign";
    public static final String RUN_INVALID_SIGNATURES="Run invalid sign";
    public static final String WARN_ON_BAD_CERT_RECVING="Warn on bad cert recving";
    public static final String CERTIFICATE_REVOCATION="Cert Revocation";
    public static final String RESTRICT_FILE_DOWNLOAD ="Restrict File Download";
    public static final String SECURE_PROTOCOLS="Secure protocols";
    
    public static final String AUTO_SELECT_CERTIFICATE_FOR_URLS="Auto select cert for urls";
    public static final String CERTIFICATE_TRANSPARENCY_ENFORCEMENT_DISABLED="Cert transparency enforcement disabled";
    
    /**
     * Plural labels for lists of ids, next to the single-id labels at the top.
     */
    public static final String PROFILE_IDS= "Profile IDs";
    public static final String GROUP_IDS= "Group IDs";
    public static final String RESOURCE_IDS= "Resource IDs";
    
    /**
     * Same text as CHROME_SSL_ERROR_OVERRIDE, so a map keyed by these labels treats both as one
     * key.
     */
    public static final String SSL_ERROR_OVERRIDE = "SSL error override";
}
