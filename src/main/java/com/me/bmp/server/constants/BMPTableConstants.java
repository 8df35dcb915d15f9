package com.me.bmp.server.constants;

/**
 * Database table and column names used in queries; the values must match the schema exactly.
 */
public class BMPTableConstants
{
    public static String browsergrouptable = "BrowserApplicationGroup";
    public static String resourcetobrowser = "ResourceToBrowserApplication";
    public static String plugingrouptable = "Plugins";
    /**
     * The spelling "IntsalledPlugins" must match the actual table name; correcting it here would
     * break the queries.
     */
    public static String installedplugins = "IntsalledPlugins";
    public static String resourcetoplugins = "ResourceToPluginRel";
    public static String pluginbrowserrel = "BrowserToPluginRel";
    public static String webdomains = "WebDomains";
    public static String resourcetowebdomains = "ResourceToWebDomains";
    
    /**
     * Column names per table; a column shared across tables, such as BROWSER_APP_GROUP_ID, is the
     * join key between them.
     */
    public static class BROWSER_GROUP_TABLE_DETAILS {
    	 public static String appGroupId="BROWSER_APP_GROUP_ID"; //NO OI18N
    	 public static String appGroupName="BROWSER_APP_GROUP_NAME"; //NO OI18N 
    	
    } 
    public static class BROWSER_APPLICATION_TABLE_DETAILS {
    	public static String appId="BROWSER_APP_ID"; //NO OI18N
    	public static String appName="APP_NAME"; //NO OI18N
   	    public static String appVersion="APP_VERSION"; //NO OI18N
   	    public static String appGroupId="BROWSER_APP_GROUP_ID"; //NO OI18N
    } 
    
    public static class RESOURCE_TO_BROWSER_TABLE_DETAILS {
    	public static String res_to_brwsr_id="RB_ID"; //NO OI18N
    	public static String browser_app_id="BROWSER_APP_ID"; //NO OI18N
    	public static String installed_time="INSTALLED_TIME"; //NO OI18N
    	public static String resource_id="RESOURCE_ID"; //NO OI18N
   } 
    
    public static class PLUGIN_GROUPS_TABLE {
    	 /**
    	  * The plugin group id maps to the PLUGIN_ID column, the same column that
    	  * INSTALLED_PLUGIN_TABLE uses to refer to its group.
    	  */
    	 public static String pluginGroupId="PLUGIN_ID"; //NO OI18N
    	 public static String pluginGroupName="PLUGIN_NAME"; //NO OI18N
    	
    } 
    
    public static class INSTALLED_PLUGIN_TABLE {
   	 /**
   	  * INSTALLED_PLUGIN_ID joins installed plugins to the resource and browser relation tables.
   	  */
   	 public static String pluginId="INSTALLED_PLUGIN_ID"; //NO OI18N
   	 public static String plugin_version="PLUGIN_VERSION"; //NO OI18N
   	 public static String plugin_group_id="PLUGIN_ID"; //NO OI18N
   	
   } 
    
    public static class RESOURCE_TO_PLUGIN_TABLE_DETAILS {
   	public static String plugToBrowserId="RP_ID"; //NO OI18N
   	public static String pluginId="INSTALLED_PLUGIN_ID"; //NO OI18N
   	public static String installedTime="INSTALLED_TIME"; //NO OI18N
   	public static String resourceId="RESOURCE_ID"; //NO OI18N
    } 
    
    public static class PLUGIN_TO_BROWSER_REL {
      	public static String plugToBrwserId="BP_ID"; //NO OI18N
      	public static String pluginId="INSTALLED_PLUGIN_ID"; //NO OI18N
      	public static String status="STATUS"; //NO OI18N
      	public static String resourceId="RESOURCE_ID"; //NO OI18N
      	public static String browserId="BROWSER_APP_ID"; //NO OI18N
      	public static String activeXGuid="ACTIVE_X_GUID"; //NO OI18N
    } 
    
    public static class WEB_DOMAINS_TABLE {
      	public static String webDomainId="WEB_DOMAIN_ID"; //NO OI18N
      	public static String webDomainName="WEB_DOMAIN_NAME"; //NO OI18N
      	public static String customerDetail="CUSTOMER_ID"; //NO OI18N
    } 
    
    public static class RESOURCE_TO_WEB_DOMAINS {
      	public static String resourceId="RESOURCE_ID"; //NO OI18N
      	public static String webDomainId="WEB_DOMAIN_ID"; //NO OI18N
      	public static String resToWebDomain="RWD_ID"; //NO OI18N
      	public static String noOfVisits="NO_OF_VISITS"; //NO OI18N
      	public static String zone="ZONE"; //NO OI18N
      	public static String activeXGUID="ACTIVE_X_GUID"; //NO OI18N
    } 
    
}
