-- Reference rows the module reads but never writes (idempotent MERGE).
-- Server parameters the host keeps (a fresh installation; the BSP add-on service is off).
MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY(PARAM_NAME) VALUES ('IS_PASSWORD_CHANGED', 'false'), ('ENABLE_HTTPS', 'false'), ('bspaddon_service', 'false'), ('bsp_addon_max_computer_count', '0');

-- The configuration registry: id, name, form bean, payload table, transformer.
MERGE INTO BSPConfigRegistry (CONFIG_ID, CONFIG_NAME, BEAN_NAME, TABLE_NAME, TRANSFORMER) KEY(CONFIG_ID) VALUES
(64001, 'CHROME_URL_ACCESS', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'ChromeURLAccessRestriction', 'com.me.bmp.server.transform.chrome.DO2ChromeURLAccessPayload'),
(64007, 'CHROME_SIGNIN', 'com.me.bmp.webclient.formbean.BMPBrowserSignInFormBean', 'ChromeSigninPolicy', NULL),
(64100, 'BROWSER_ROUTER', 'com.me.bmp.webclient.formbean.BrowserRouterFormBean', 'Router', NULL),
(64101, 'JAVA_RULES_MANAGER', 'com.me.bmp.webclient.formbean.JRMFormBean', 'JRMConfigDataItems', NULL),
(64120, 'EXTENSIONS', 'com.me.bmp.webclient.formbean.ExtensionDistributionFormBean', 'ExtensionDistributionConfigRel', 'com.me.bmp.server.extension.Distribution.ExtensionDistributionHandler'),
(64125, 'ADDON_MANAGEMENT', 'com.me.bmp.webclient.formbean.BMPAddOnFormBean', 'AddOnConfigDataItemRel', NULL),
(64130, 'IE_SECURITY', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'IESecurityPayload', 'com.me.bmp.server.transform.internetexplorer.DO2IESecurityPayload'),
(64131, 'IE_ADDON', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'IEAddOnPayload', 'com.me.bmp.server.transform.internetexplorer.DO2IEAddOnPayload'),
(64132, 'IE_AUTOCOMPLETE', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'IEAutoCompleteConfiguration', 'com.me.bmp.server.transform.internetexplorer.DO2IEAutoCompletePayload'),
(64133, 'IE_LOCKDOWN', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'IELockdownPayload', 'com.me.bmp.server.transform.internetexplorer.DO2IELockDownPayload'),
(64134, 'IE_ZONES', 'com.me.bmp.webclient.formbean.IEZoneConfigurationFormBean', 'IEZoneConfigurationDataId', 'com.me.bmp.server.transform.internetexplorer.DO2IEZonesSettingsPayload'),
(64151, 'DEFENDER_APP_GUARD', 'com.me.bmp.webclient.formbean.BMPDefenderAppGaurdFormBean', 'DefenderConfigDataItemRelation', 'com.me.bmp.server.transform.webisolation.applicationgaurd.DefenderAppGaurdPayloadTransformer'),
(64210, 'WEB_SANDBOXING', 'com.me.bmp.webclient.formbean.BMPWebSandBoxingFormBean', 'WebSandBoxingConfigRel', NULL),
(64301, 'FIREFOX_LEGACY', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'FirefoxLegacyPolicy', 'com.me.bmp.server.transform.firefox.DO2FirefoxLegacyPayload'),
(64302, 'FIREFOX_URL_ACCESS', 'com.me.bmp.webclient.formbean.BMPFireFoxURLAccessFormBean', 'FirefoxURLAccessRestriction', 'com.me.bmp.server.transform.firefox.DO2FirefoxURLAccessTransformer'),
(64307, 'FIREFOX_SIGNIN', 'com.me.bmp.webclient.formbean.BMPBrowserSignInFormBean', 'FirefoxSigninPolicy', NULL),
(64401, 'EDGE_URL_ACCESS', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'ChromeURLAccessRestriction', 'com.me.bmp.server.transform.chromium.edge.DO2ChromiumEdgeURLAccessPayload'),
(64402, 'EDGE_PROXY', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'ChromeProxySettings', 'com.me.bmp.server.transform.chromium.edge.DO2ChromiumEdgeProxyPayload'),
(64403, 'BOOKMARKS', 'com.me.bmp.webclient.formbean.BSPBookmarkFormBean', 'BookmarkConfigurations', 'com.me.bmp.server.transform.chromium.edge.DO2ChromiumEdgeBookmarkPayload'),
(64406, 'EDGE_SIGNIN', 'com.me.bmp.webclient.formbean.BMPBrowserSignInFormBean', 'ChromeSigninPolicy', NULL),
(64456, 'CHROMIUM_SIGNIN', 'com.me.bmp.webclient.formbean.BMPBrowserSignInFormBean', 'ChromeSigninPolicy', NULL),
(64903, 'MAC_CHROME_SIGNIN', 'com.me.bmp.webclient.formbean.BMPBrowserSignInFormBean', 'ChromeSigninPolicy', NULL),
(64904, 'DEFAULT_BROWSER', 'com.me.bmp.webclient.formbean.BMPDefaultFormBean', 'DefaultBrowser', 'com.me.bmp.server.transform.defaultbrowser.DefaultBrowserPayloadTransformer'),
(64905, 'DEFAULT_EXTENSION', 'com.me.bmp.webclient.formbean.BMPDefaultExtensionFormBean', 'BSPParamsToCustRel', 'com.me.bmp.server.transform.extension.MacDefaultExtensionTransformer'),
(64950, 'URL_FILTER', 'com.me.bmp.webclient.formbean.BMPURLFilterFormBean', 'URLFilter', 'com.me.bmp.server.transform.urlfilter.DO2UrlFilterPayloadHandler'),
(64960, 'MANAGED_BROWSER', 'com.me.bmp.webclient.formbean.BMPManagedBrowserFormBean', 'ManagedBrowserConfigurations', 'com.me.bmp.server.transform.managedbrowser.DO2ManagedBrowserPayload');
-- The tables read with each configuration's items.
MERGE INTO BSPConfigTables (CONFIG_ID, SEQ, TABLE_NAME, COLUMN_NAME, PARENT_TABLE, PARENT_COLUMN) KEY(CONFIG_ID, SEQ) VALUES
(64001, 1, 'ChromeURLAccessRestriction', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64007, 1, 'ChromeSigninPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64007, 2, 'ConfigSiteRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64007, 3, 'Sites', 'SITE_ID', 'ConfigSiteRel', 'SITE_ID'),
(64007, 4, 'WebDomainGroup', 'GROUP_ID', 'ConfigSiteRel', 'SITE_ID'),
(64130, 1, 'IESecurityPayload', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64131, 1, 'IEAddOnPayload', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64132, 1, 'IEAutoCompleteConfiguration', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64133, 1, 'IELockdownPayload', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64134, 1, 'IEZoneConfigurationDataId', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64134, 2, 'IEZoneConfigurationSettings', 'CONFIG_DATA_ITEM_ID', 'IEZoneConfigurationDataId', 'ZONE_CONFIG_DATA_ITEM_ID'),
(64134, 3, 'IEZoneConfiguredSites', 'ZONE_CONFIG_DATA_ITEM_ID', 'IEZoneConfigurationDataId', 'ZONE_CONFIG_DATA_ITEM_ID'),
(64134, 4, 'IEZoneIntranetSettings', 'ZONE_CONFIG_DATA_ITEM_ID', 'IEZoneConfigurationDataId', 'ZONE_CONFIG_DATA_ITEM_ID'),
(64134, 5, 'IEZoneGeneralSettings', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64134, 6, 'WebDomainGroup', 'GROUP_ID', 'IEZoneConfiguredSites', 'SITE_ID'),
(64151, 1, 'DefenderConfigDataItemRelation', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64151, 2, 'DefenderApplicationGaurd', 'DEFENDER_APP_GAURD_ID', 'DefenderConfigDataItemRelation', 'DEFENDER_APP_GAURD_ID'),
(64151, 3, 'DefenderAppGaurdDomains', 'DEFENDER_APP_GAURD_ID', 'DefenderConfigDataItemRelation', 'DEFENDER_APP_GAURD_ID'),
(64151, 4, 'Sites', 'SITE_ID', 'DefenderAppGaurdDomains', 'SITE_ID'),
(64151, 5, 'WebDomainGroup', 'GROUP_ID', 'DefenderAppGaurdDomains', 'SITE_ID'),
(64210, 1, 'WebSandBoxingConfigRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64210, 2, 'WebSandBoxingSiteRelation', 'WEB_SANDBOXING_ID', 'WebSandBoxingConfigRel', 'WEB_SANDBOXING_ID'),
(64210, 3, 'Sites', 'SITE_ID', 'WebSandBoxingSiteRelation', 'SITE_ID'),
(64210, 4, 'WebDomainGroup', 'GROUP_ID', 'WebSandBoxingSiteRelation', 'SITE_ID'),
(64301, 1, 'FirefoxLegacyPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64302, 1, 'FirefoxURLAccessRestriction', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64307, 1, 'FirefoxSigninPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64307, 2, 'ConfigSiteRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64307, 3, 'Sites', 'SITE_ID', 'ConfigSiteRel', 'SITE_ID'),
(64307, 4, 'WebDomainGroup', 'GROUP_ID', 'ConfigSiteRel', 'SITE_ID'),
(64401, 1, 'ChromeURLAccessRestriction', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64402, 1, 'ChromeProxySettings', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64406, 1, 'ChromeSigninPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64406, 2, 'ConfigSiteRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64406, 3, 'Sites', 'SITE_ID', 'ConfigSiteRel', 'SITE_ID'),
(64406, 4, 'WebDomainGroup', 'GROUP_ID', 'ConfigSiteRel', 'SITE_ID'),
(64456, 1, 'ChromeSigninPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64456, 2, 'ConfigSiteRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64456, 3, 'Sites', 'SITE_ID', 'ConfigSiteRel', 'SITE_ID'),
(64456, 4, 'WebDomainGroup', 'GROUP_ID', 'ConfigSiteRel', 'SITE_ID'),
(64903, 1, 'ChromeSigninPolicy', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64903, 2, 'ConfigSiteRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64903, 3, 'Sites', 'SITE_ID', 'ConfigSiteRel', 'SITE_ID'),
(64903, 4, 'WebDomainGroup', 'GROUP_ID', 'ConfigSiteRel', 'SITE_ID'),
(64904, 1, 'DefaultBrowser', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64950, 1, 'URLFilter', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64950, 2, 'BSPRuleConfigRelation', 'CONFIG_DATA_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64950, 3, 'BSPRuleFilters', 'RULE_FILTER_ID', 'BSPRuleConfigRelation', 'RULE_FILTER_ID'),
(64950, 4, 'BSPRuleTimeData', 'RULE_FILTER_ID', 'BSPRuleFilters', 'RULE_FILTER_ID'),
(64950, 5, 'BSPUrlRuleData', 'RULE_FILTER_ID', 'BSPRuleFilters', 'RULE_FILTER_ID'),
(64960, 1, 'ManagedBrowserConfigurations', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64960, 2, 'ManagedBrowserDetails', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID');
-- Browsers a profile can manage, and their executables.
MERGE INTO Browsers (BROWSER_ID, BROWSER_NAME, DISPLAY_NAME) KEY(BROWSER_ID) VALUES (1, 'Chrome', 'Google Chrome'), (2, 'Firefox', 'Mozilla Firefox'), (3, 'IE', 'Internet Explorer'), (4, 'Edge', 'Microsoft Edge');
MERGE INTO BrowserExtnRel (BROWSER_ID, BROWSER_EXE_NAME) KEY(BROWSER_ID, BROWSER_EXE_NAME) VALUES (1, 'chrome.exe'), (2, 'firefox.exe'), (3, 'iexplore.exe'), (4, 'msedge.exe');

-- Rule types: 1 time, 2 url, 3 file type, 4 file size.
MERGE INTO BSPRuleTypes (RULE_TYPE) KEY(RULE_TYPE) VALUES (1), (2), (3), (4);
-- The host's add-on registry
MERGE INTO AddOns (ADD_ON_ID, ADD_ON_NAME) KEY(ADD_ON_ID) VALUES (1, 'BrowserSecurity');
-- The tables read with the browser router's and the Java rules manager's items.
MERGE INTO BSPConfigTables (CONFIG_ID, SEQ, TABLE_NAME, COLUMN_NAME, PARENT_TABLE, PARENT_COLUMN) KEY(CONFIG_ID, SEQ) VALUES
(64100, 1, 'Router', 'ROUTER_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64100, 2, 'RouterUrlDomainDetails', 'ROUTER_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64100, 3, 'RouterGroupDomainDetails', 'ROUTER_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64101, 1, 'JRMCollection', 'JRM_COLLECTION_ID', 'ConfigData', 'CONFIG_DATA_ID'),
(64101, 2, 'JRMConfigDataItems', 'JRM_CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64101, 3, 'JRMForUrlDomains', 'JRM_COLLECTION_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64101, 4, 'JRMForGroupDomains', 'JRM_COLLECTION_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID');
-- The tables read with the extension distribution, add-on management and bookmark items.
MERGE INTO BSPConfigTables (CONFIG_ID, SEQ, TABLE_NAME, COLUMN_NAME, PARENT_TABLE, PARENT_COLUMN) KEY(CONFIG_ID, SEQ) VALUES
(64120, 1, 'ExtensionDistributionConfigRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64120, 2, 'ExtensionGroups', 'EXTENSION_GROUP_ID', 'ExtensionDistributionConfigRel', 'EXTENSION_GROUP_ID'),
(64120, 3, 'AllowedExtensionPermissions', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64120, 4, 'ExtensionPermissions', 'PERMISSIONS_ID', 'AllowedExtensionPermissions', 'PERMISSIONS_ID'),
(64125, 1, 'AddOnConfigDataItemRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64125, 2, 'AddOnManagement', 'ADD_ON_MANAGEMENT_ID', 'AddOnConfigDataItemRel', 'ADD_ON_MANAGEMENT_ID'),
(64125, 3, 'AddOnManagementBinaries', 'ADD_ON_MANAGEMENT_ID', 'AddOnConfigDataItemRel', 'ADD_ON_MANAGEMENT_ID'),
(64125, 4, 'NativeMessagingConfigRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64125, 5, 'NativeMessagingIdRel', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64403, 1, 'BookmarkConfigurations', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64403, 2, 'BookmarkDetails', 'CONFIG_DATA_ITEM_ID', 'ConfigDataItem', 'CONFIG_DATA_ITEM_ID'),
(64403, 3, 'BookmarkGlobalSettings', 'CONFIG_DATA_ID', 'ConfigData', 'CONFIG_DATA_ID'),
(64403, 4, 'WebDomainGroupMapping', 'GROUP_ID', 'BookmarkDetails', 'SITE_ID'),
(64403, 5, 'Sites', 'SITE_ID', 'BookmarkDetails', 'SITE_ID');
-- The host's customer of host.properties.
MERGE INTO CustomerInfo (CUSTOMER_ID) KEY(CUSTOMER_ID) VALUES (1);
