/*
 * Builds one IE zone policy payload from a DataObject that already holds rows of the IE zone
 * tables; no query is run here, only reads from the object passed in. The first configuration row
 * supplies the id that becomes the payload UUID. The general and intranet settings rows are copied
 * next, but only when at least one zone configuration row exists. Each zone configuration row is
 * then joined to its settings row and its configured sites rows, and every non-null column goes to
 * a setter on the same payload. setPayloadContent and setPayloadUUID finish the payload once all
 * values are in.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEZonePayload;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The class has no fields, so calls share no state; each createPayload call builds and returns its
 * own new payload.
 */
public class DO2IEZonesSettingsPayload {

    /**
     * Converts Database DataObject to the IE Zone payload
     *
     * @param dataObject
     * @return {@code CommonPayload}
     */
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException {
        // Declared outside the try only so the return at the end can reach it; when the method
        // returns normally it is never null, because every failure leaves through the rethrow.
        IEZonePayload ieZonePayload = null;
        try {
            // The payload is created before any row is read; a failure anywhere in the method
            // reaches the caller.
            ieZonePayload = new IEZonePayload("1.0", "bmp.iezonespayload", "IE Zone Policy");
            // Only the first configuration row is read here, and only for its CONFIG_DATA_ITEM_ID,
            // which is kept until the end and used as the payload UUID.
            Row zoneconfigidrow = dataObject.getFirstRow("IEZoneConfigurationDataId");
            // The cast requires the column to hold a Long; any other type throws
            // ClassCastException, which ends the whole build through the rethrow.
            Long configdataItem = (Long) zoneconfigidrow.get("CONFIG_DATA_ITEM_ID");
            // This one iterator is tested with hasNext by both settings blocks below and then
            // walked by the zone loop; hasNext does not advance it, so the loop still starts at
            // the first zone row.
            Iterator zoneconfigiterator = dataObject.getRows("IEZoneConfigurationDataId");
            // The blocks below test both rows for null and skip the block for a table that yields
            // no row.
            Row intranetsettings = dataObject.getRow("IEZoneIntranetSettings");
            Row generalsettings = dataObject.getRow("IEZoneGeneralSettings");
            // General settings are copied only when there is at least one zone row, so with no
            // zone rows a present general settings row is ignored and its two properties are never
            // set.
            if (zoneconfigiterator.hasNext() && generalsettings != null) {
                // Either column may be null; a null skips only its own setter, so a row with just
                // RESTRICT_SITE_MODIFICATION filled calls setSecurityZonesMapEdit and not
                // setSecurityOptionsEdit.
                Integer RestrictSitesModification = (Integer) generalsettings.get("RESTRICT_SITE_MODIFICATION");
                Integer RestrictPolicyModification = (Integer) generalsettings.get("RESTRICT_POLICY_MODIFICATION");
                if (RestrictPolicyModification != null) {
                    ieZonePayload.setSecurityOptionsEdit(RestrictPolicyModification);
                }
                if (RestrictSitesModification != null) {
                    ieZonePayload.setSecurityZonesMapEdit(RestrictSitesModification);
                }
            }
            // The same rule as the general block applies: the intranet row is ignored when no zone
            // row exists, even if it is present.
            if (zoneconfigiterator.hasNext() && intranetsettings != null) {
                // Each of the four intranet flags is checked for null on its own, so a row with
                // only AUTOMATIC_INTRANET_DETECTION filled calls setAutoDetect and none of the
                // other three setters.
                Integer AutoDetect = (Integer) intranetsettings.get("AUTOMATIC_INTRANET_DETECTION");
                Integer UNCAsIntranet = (Integer) intranetsettings.get("INCLUDE_INTRANET_SITES");
                Integer IntranetName = (Integer) intranetsettings.get("INCLUDE_NETWORK_PATH");
                Integer ProxyByPass = (Integer) intranetsettings.get("INCLUDE_SITES_BYPASS_PROXY");
                if (AutoDetect != null) {
                    ieZonePayload.setAutoDetect(AutoDetect);
                }
                if (UNCAsIntranet != null) {
                    ieZonePayload.setUNCAsIntranet(UNCAsIntranet);
                }
                if (IntranetName != null) {
                    ieZonePayload.setIntranetName(IntranetName);
                }
                if (ProxyByPass != null) {
                    ieZonePayload.setProxyByPass(ProxyByPass);
                }
            }
            // Each zone row passes its values to the same setters on the one payload object.
            // Zones are visited in the order the DataObject returns their rows.
            while (zoneconfigiterator.hasNext()) {
                // The untyped Iterator yields plain Objects, so each zone row needs a cast to Row
                // before its key can be read.
                Row zoneconfigrow = (Row) zoneconfigiterator.next();
                // Links the zone row to its settings row through ZONE_CONFIG_DATA_ITEM_ID. The
                // lines below read this row without a null check, so every zone row needs a
                // matching settings row. If one is missing, the resulting exception ends the loop,
                // and the remaining zones and the final content step are skipped.
                Row ieZoneConfigurationSettings = dataObject.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneconfigrow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                // Every per-zone value below is cast to Integer; a column holding another type
                // fails the cast with ClassCastException and aborts the whole payload, not just
                // this zone.
                Integer ZONE_ID = (Integer) ieZoneConfigurationSettings.get("ZONE_ID");
                // A new zone column needs both a read in this list and a null-guarded setter
                // further down; the reads and the setters follow the same column order.
                Integer DOWNLOAD_SIGNED_ACTIVEX_CONTROLS = (Integer) ieZoneConfigurationSettings.get("DOWNLOAD_SIGNED_ACTIVEX_CONTROLS");
                Integer DOWNLOAD_UNSIGNED_ACTIVEX_CONTROLS = (Integer) ieZoneConfigurationSettings.get("DOWNLOAD_UNSIGNED_ACTIVEX_CONTROLS");
                Integer RUN_ACTIVEX_CONTROLS_AND_PLUGINS = (Integer) ieZoneConfigurationSettings.get("RUN_ACTIVEX_CONTROLS_AND_PLUGINS");
                Integer INIT_SCRIPT_ACTIVEX_CTRL_NOTMARKED_SAFE_SCRIPTING = (Integer) ieZoneConfigurationSettings.get("INIT_SCRIPT_ACTIVEX_CTRL_NOTMARKED_SAFE_SCRIPTING");
                Integer ALLOW_SCRIPTING_OF_IE_BROWSER_CONTROL = (Integer) ieZoneConfigurationSettings.get("ALLOW_SCRIPTING_OF_IE_BROWSER_CONTROL");
                Integer ALLOW_PRE_UNUSED_ACTIVEX_WITHOUT_PROMPT = (Integer) ieZoneConfigurationSettings.get("ALLOW_PRE_UNUSED_ACTIVEX_WITHOUT_PROMPT");
                Integer ALLOW_SCRIPTLETS = (Integer) ieZoneConfigurationSettings.get("ALLOW_SCRIPTLETS");
                Integer OVERRIDE_PER_SITE_ACTIVEX_RESTRICTION = (Integer) ieZoneConfigurationSettings.get("OVERRIDE_PER_SITE_ACTIVEX_RESTRICTION");
                Integer ACTIVE_SCRIPTING = (Integer) ieZoneConfigurationSettings.get("ACTIVE_SCRIPTING");
                Integer SCRIPTING_OF_JAVA_APPLETS = (Integer) ieZoneConfigurationSettings.get("SCRIPTING_OF_JAVA_APPLETS");
                Integer SCRIPT_ACTIVEX_CTRL_MARKED_SAFE_SCRIPTING = (Integer) ieZoneConfigurationSettings.get("SCRIPT_ACTIVEX_CTRL_MARKED_SAFE_SCRIPTING");
                Integer ACCESS_DATA_SOURCES_ACROSS_DOMAINS = (Integer) ieZoneConfigurationSettings.get("ACCESS_DATA_SOURCES_ACROSS_DOMAINS");
                Integer ALLOW_PROGRAMMATIC_CLIPBOARD_ACCESS = (Integer) ieZoneConfigurationSettings.get("ALLOW_PROGRAMMATIC_CLIPBOARD_ACCESS");
                Integer ENABLE_XSS_FILTER = (Integer) ieZoneConfigurationSettings.get("ENABLE_XSS_FILTER");
                Integer SUBMIT_NON_ENCRYPTED_FORM_DATA = (Integer) ieZoneConfigurationSettings.get("SUBMIT_NON_ENCRYPTED_FORM_DATA");
                Integer FONT_DOWNLOAD = (Integer) ieZoneConfigurationSettings.get("FONT_DOWNLOAD");
                Integer USERDATA_PERSISTENCE = (Integer) ieZoneConfigurationSettings.get("USERDATA_PERSISTENCE");
                Integer NAVIGATE_SUBFRAMES_ACROSS_DIFF_DOMAINS = (Integer) ieZoneConfigurationSettings.get("NAVIGATE_SUBFRAMES_ACROSS_DIFF_DOMAINS");
                Integer ALLOW_META_REFRESH = (Integer) ieZoneConfigurationSettings.get("ALLOW_META_REFRESH");
                Integer DISPLAY_MIXED_CONTENT = (Integer) ieZoneConfigurationSettings.get("DISPLAY_MIXED_CONTENT");
                Integer INCL_LOCAL_DIR_PATH_IN_UPLOADING_TO_SERVER = (Integer) ieZoneConfigurationSettings.get("INCL_LOCAL_DIR_PATH_IN_UPLOADING_TO_SERVER");
                Integer INSTALLATION_OF_DESKTOP_ITEMS = (Integer) ieZoneConfigurationSettings.get("INSTALLATION_OF_DESKTOP_ITEMS");
                Integer DRAG_AND_DROP_OR_COPY_AND_PASTE_FILES = (Integer) ieZoneConfigurationSettings.get("DRAG_AND_DROP_OR_COPY_AND_PASTE_FILES");
                Integer FILE_DOWNLOAD = (Integer) ieZoneConfigurationSettings.get("FILE_DOWNLOAD");
                Integer LAUNCHING_PROGRAMS_AND_FILES_IN_IFRAME = (Integer) ieZoneConfigurationSettings.get("LAUNCHING_PROGRAMS_AND_FILES_IN_IFRAME");
                Integer LAUNCHING_APPLICATIONS_AND_UNSAFE_FILES = (Integer) ieZoneConfigurationSettings.get("LAUNCHING_APPLICATIONS_AND_UNSAFE_FILES");
                Integer USE_POP_UP_BLOCKER = (Integer) ieZoneConfigurationSettings.get("USE_POP_UP_BLOCKER");
                Integer DONT_PROMPT_FOR_CLIENT_CERTIFICATE = (Integer) ieZoneConfigurationSettings.get("DONT_PROMPT_FOR_CLIENT_CERTIFICATE");
                Integer BINARY_AND_SCRIPT_BEHAVIORS = (Integer) ieZoneConfigurationSettings.get("BINARY_AND_SCRIPT_BEHAVIORS");
                Integer RUN_COMPONENTS_SIGNED_WITH_AUTHENTICODE = (Integer) ieZoneConfigurationSettings.get("RUN_COMPONENTS_SIGNED_WITH_AUTHENTICODE");
                Integer RUN_COMPONENTS_NOT_SIGNED_WITH_AUTHENTICODE = (Integer) ieZoneConfigurationSettings.get("RUN_COMPONENTS_NOT_SIGNED_WITH_AUTHENTICODE");
                Integer OPEN_FILES_BASED_ON_CONTENT_NOT_FILE_EXTN = (Integer) ieZoneConfigurationSettings.get("OPEN_FILES_BASED_ON_CONTENT_NOT_FILE_EXTN");
                Integer WEBSITES_LESS_PRIVILEGED_NAVIGATE_TO_THIS_ZONE = (Integer) ieZoneConfigurationSettings.get("WEBSITES_LESS_PRIVILEGED_NAVIGATE_TO_THIS_ZONE");
                Integer ALLOW_SCRIPT_INIT_WIN_WITHOUT_SIZE_OR_POS = (Integer) ieZoneConfigurationSettings.get("ALLOW_SCRIPT_INIT_WIN_WITHOUT_SIZE_OR_POS");
                Integer ALLOW_STATUS_BAR_UPDATES_VIA_SCRIPT = (Integer) ieZoneConfigurationSettings.get("ALLOW_STATUS_BAR_UPDATES_VIA_SCRIPT");
                Integer ALLOW_WEBSITES_TO_OPEN_WITHOUT_ADDR_OR_STATUSBARS = (Integer) ieZoneConfigurationSettings.get("ALLOW_WEBSITES_TO_OPEN_WITHOUT_ADDR_OR_STATUSBARS");
                Integer ALLOW_WEBSITES_TO_PROMPT_USING_SCRIPTED_WINS = (Integer) ieZoneConfigurationSettings.get("ALLOW_WEBSITES_TO_PROMPT_USING_SCRIPTED_WINS");
                Integer AUTOMATIC_PROMPTING_FOR_FILE_DOWNLOADS = (Integer) ieZoneConfigurationSettings.get("AUTOMATIC_PROMPTING_FOR_FILE_DOWNLOADS");
                Integer AUTOMATIC_PROMPTING_FOR_ACTIVEX_CONTROLS = (Integer) ieZoneConfigurationSettings.get("AUTOMATIC_PROMPTING_FOR_ACTIVEX_CONTROLS");
                Integer ALLOW_WEB_TO_USE_RESTRICTED_PROTOCOLS_ON_CONTENT = (Integer) ieZoneConfigurationSettings.get("ALLOW_WEB_TO_USE_RESTRICTED_PROTOCOLS_ON_CONTENT");
                Integer USE_SMARTSCREEN_FILTER = (Integer) ieZoneConfigurationSettings.get("USE_SMARTSCREEN_FILTER");
                Integer XAML_BROWSER_APPLICATIONS = (Integer) ieZoneConfigurationSettings.get("XAML_BROWSER_APPLICATIONS");
                Integer XPS_DOCUMENTS = (Integer) ieZoneConfigurationSettings.get("XPS_DOCUMENTS");
                Integer LOOSE_XAML = (Integer) ieZoneConfigurationSettings.get("LOOSE_XAML");
                Integer ALLOW_DRAGGING_OF_CONTENT_SAME_WINDOW = (Integer) ieZoneConfigurationSettings.get("ALLOW_DRAGGING_OF_CONTENT_SAME_WINDOW");
                Integer ALLOW_DRAGGING_OF_CONTENT_SEPARATE_WINDOWS = (Integer) ieZoneConfigurationSettings.get("ALLOW_DRAGGING_OF_CONTENT_SEPARATE_WINDOWS");
                Integer LOGON = (Integer) ieZoneConfigurationSettings.get("LOGON");
                // Sites are matched on the same ZONE_CONFIG_DATA_ITEM_ID key as the settings row:
                // a zone row with key 7 takes the settings row whose CONFIG_DATA_ITEM_ID is 7 and
                // every sites row whose ZONE_CONFIG_DATA_ITEM_ID is 7.
                Iterator zoneConfiguredSitesIterator = dataObject.getRows("IEZoneConfiguredSites", new Criteria(new Column("IEZoneConfiguredSites", "ZONE_CONFIG_DATA_ITEM_ID"), zoneconfigrow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                // Starts empty, so a zone with no matching site rows ends up with a zero-length
                // array and the sites setter below is skipped for it.
                JSONArray zoneSitesArray = new JSONArray();
                // hasNext on this filtered iterator reports whether any site row matched without
                // consuming one, so the helper below still receives all matched rows.
                if (zoneConfiguredSitesIterator.hasNext()) {
                    // Passes the matched rows and the SITE_ID column name to DBUtil, and the
                    // resulting list goes to JSONUtil for conversion to a JSONArray; this runs
                    // only when at least one site row matched.
                    List zoneSitesList = DBUtil.getColumnValuesAsList(zoneConfiguredSitesIterator, "SITE_ID");
                    zoneSitesArray = JSONUtil.getInstance().convertListToJSONArray(zoneSitesList);
                }
                // setZoneId is the first setter called for each zone, ahead of that zone's sites
                // and settings; a null ZONE_ID skips only this call, and the zone's other values
                // are still set.
                if (ZONE_ID != null) {
                    ieZonePayload.setZoneId(ZONE_ID);
                }
                // The null test keeps a null result from the conversion away from the setter, and
                // the length test skips it for an empty array, so a zone without sites makes no
                // sites call.
                if (zoneSitesArray != null && zoneSitesArray.length() > 0) {
                    ieZonePayload.setZoneConfiguredSitesGroups(zoneSitesArray);
                }
                // From here each setter runs only for a non-null column; when a later zone leaves
                // a column null, nothing is called for it, so whatever an earlier zone set for
                // that property stays on the payload.
                if (DOWNLOAD_SIGNED_ACTIVEX_CONTROLS != null) {
                    ieZonePayload.setSignedActiveXControls(DOWNLOAD_SIGNED_ACTIVEX_CONTROLS);
                }
                if (DOWNLOAD_UNSIGNED_ACTIVEX_CONTROLS != null) {
                    ieZonePayload.setUnSignedActiveXControls(DOWNLOAD_UNSIGNED_ACTIVEX_CONTROLS);
                }
                if (RUN_ACTIVEX_CONTROLS_AND_PLUGINS != null) {
                    ieZonePayload.setRunActiveXControls(RUN_ACTIVEX_CONTROLS_AND_PLUGINS);
                }
                if (INIT_SCRIPT_ACTIVEX_CTRL_NOTMARKED_SAFE_SCRIPTING != null) {
                    ieZonePayload.setIntializeAndScriptActiveXMarkedNotSafe(INIT_SCRIPT_ACTIVEX_CTRL_NOTMARKED_SAFE_SCRIPTING);
                }
                if (ALLOW_SCRIPTING_OF_IE_BROWSER_CONTROL != null) {
                    ieZonePayload.setAllowScriptingForWebBrowser(ALLOW_SCRIPTING_OF_IE_BROWSER_CONTROL);
                }
                if (ALLOW_PRE_UNUSED_ACTIVEX_WITHOUT_PROMPT != null) {
                    ieZonePayload.setPreviouslyUnusedActiveXWithoutPrompt(ALLOW_PRE_UNUSED_ACTIVEX_WITHOUT_PROMPT);
                }
                if (ALLOW_SCRIPTLETS != null) {
                    ieZonePayload.setAllowScriptlets(ALLOW_SCRIPTLETS);
                }
                if (OVERRIDE_PER_SITE_ACTIVEX_RESTRICTION != null) {
                    ieZonePayload.setOverridePerSiteActiveX(OVERRIDE_PER_SITE_ACTIVEX_RESTRICTION);
                }
                if (ACTIVE_SCRIPTING != null) {
                    ieZonePayload.setActiveScripting(ACTIVE_SCRIPTING);
                }
                if (SCRIPTING_OF_JAVA_APPLETS != null) {
                    ieZonePayload.setScriptingOfJavaApplets(SCRIPTING_OF_JAVA_APPLETS);
                }
                if (SCRIPT_ACTIVEX_CTRL_MARKED_SAFE_SCRIPTING != null) {
                    ieZonePayload.setScriptActiveXMarkedForSafe(SCRIPT_ACTIVEX_CTRL_MARKED_SAFE_SCRIPTING);
                }
                if (ACCESS_DATA_SOURCES_ACROSS_DOMAINS != null) {
                    ieZonePayload.setAccessDataSourceAcrossDomain(ACCESS_DATA_SOURCES_ACROSS_DOMAINS);
                }
                if (ALLOW_PROGRAMMATIC_CLIPBOARD_ACCESS != null) {
                    ieZonePayload.setAllowProgrammaticClipBoardAccess(ALLOW_PROGRAMMATIC_CLIPBOARD_ACCESS);
                }
                if (ENABLE_XSS_FILTER != null) {
                    ieZonePayload.setEnableXssFilter(ENABLE_XSS_FILTER);
                }
                if (SUBMIT_NON_ENCRYPTED_FORM_DATA != null) {
                    ieZonePayload.setSubmitNonEncrpytedForm(SUBMIT_NON_ENCRYPTED_FORM_DATA);
                }
                if (FONT_DOWNLOAD != null) {
                    ieZonePayload.setFontDownload(FONT_DOWNLOAD);
                }
                if (USERDATA_PERSISTENCE != null) {
                    ieZonePayload.setUserDataPersistence(USERDATA_PERSISTENCE);
                }
                if (NAVIGATE_SUBFRAMES_ACROSS_DIFF_DOMAINS != null) {
                    ieZonePayload.setNavigateSubFrames(NAVIGATE_SUBFRAMES_ACROSS_DIFF_DOMAINS);
                }
                if (ALLOW_META_REFRESH != null) {
                    ieZonePayload.setAllowMetaRefresh(ALLOW_META_REFRESH);
                }
                if (DISPLAY_MIXED_CONTENT != null) {
                    ieZonePayload.setDisplayMixedContent(DISPLAY_MIXED_CONTENT);
                }
                if (INCL_LOCAL_DIR_PATH_IN_UPLOADING_TO_SERVER != null) {
                    ieZonePayload.setIncludeLocDirecPath(INCL_LOCAL_DIR_PATH_IN_UPLOADING_TO_SERVER);
                }
                if (INSTALLATION_OF_DESKTOP_ITEMS != null) {
                    ieZonePayload.setInstallationOfDesktopItems(INSTALLATION_OF_DESKTOP_ITEMS);
                }
                if (DRAG_AND_DROP_OR_COPY_AND_PASTE_FILES != null) {
                    ieZonePayload.setDragDropCopyPaste(DRAG_AND_DROP_OR_COPY_AND_PASTE_FILES);
                }
                if (FILE_DOWNLOAD != null) {
                    ieZonePayload.setFileDownload(FILE_DOWNLOAD);
                }
                if (LAUNCHING_PROGRAMS_AND_FILES_IN_IFRAME != null) {
                    ieZonePayload.setLaunchingProgramsAndFiles(LAUNCHING_PROGRAMS_AND_FILES_IN_IFRAME);
                }
                if (LAUNCHING_APPLICATIONS_AND_UNSAFE_FILES != null) {
                    ieZonePayload.setLaunchingApplicationAndUnsafeFiles(LAUNCHING_APPLICATIONS_AND_UNSAFE_FILES);
                }
                if (USE_POP_UP_BLOCKER != null) {
                    ieZonePayload.setUsePopUpBlocker(USE_POP_UP_BLOCKER);
                }
                if (DONT_PROMPT_FOR_CLIENT_CERTIFICATE != null) {
                    ieZonePayload.setDontPromptClientCert(DONT_PROMPT_FOR_CLIENT_CERTIFICATE);
                }
                if (BINARY_AND_SCRIPT_BEHAVIORS != null) {
                    ieZonePayload.setBinaryAndScriptBehaviour(BINARY_AND_SCRIPT_BEHAVIORS);
                }
                if (RUN_COMPONENTS_SIGNED_WITH_AUTHENTICODE != null) {
                    ieZonePayload.setRunComponentSignedWithAuthenticode(RUN_COMPONENTS_SIGNED_WITH_AUTHENTICODE);
                }
                if (RUN_COMPONENTS_NOT_SIGNED_WITH_AUTHENTICODE != null) {
                    ieZonePayload.setRunComponentNotSignedWithAuthenticode(RUN_COMPONENTS_NOT_SIGNED_WITH_AUTHENTICODE);
                }
                if (OPEN_FILES_BASED_ON_CONTENT_NOT_FILE_EXTN != null) {
                    ieZonePayload.setOpenFilesBasedOnContent(OPEN_FILES_BASED_ON_CONTENT_NOT_FILE_EXTN);
                }
                if (WEBSITES_LESS_PRIVILEGED_NAVIGATE_TO_THIS_ZONE != null) {
                    ieZonePayload.setLessPrevilegedNavigateZone(WEBSITES_LESS_PRIVILEGED_NAVIGATE_TO_THIS_ZONE);
                }
                if (ALLOW_SCRIPT_INIT_WIN_WITHOUT_SIZE_OR_POS != null) {
                    ieZonePayload.setScriptIniatedWithoutSizeOrPos(ALLOW_SCRIPT_INIT_WIN_WITHOUT_SIZE_OR_POS);
                }
                if (ALLOW_STATUS_BAR_UPDATES_VIA_SCRIPT != null) {
                    ieZonePayload.setStatusBarUpdateViaScript(ALLOW_STATUS_BAR_UPDATES_VIA_SCRIPT);
                }
                if (ALLOW_WEBSITES_TO_OPEN_WITHOUT_ADDR_OR_STATUSBARS != null) {
                    ieZonePayload.setWindowsToOpenWithoutStatusAndAddrBar(ALLOW_WEBSITES_TO_OPEN_WITHOUT_ADDR_OR_STATUSBARS);
                }
                if (ALLOW_WEBSITES_TO_PROMPT_USING_SCRIPTED_WINS != null) {
                    ieZonePayload.setAllowWindowsToPromptForInfoUsingScript(ALLOW_WEBSITES_TO_PROMPT_USING_SCRIPTED_WINS);
                }
                if (AUTOMATIC_PROMPTING_FOR_FILE_DOWNLOADS != null) {
                    ieZonePayload.setAutoPromptingForFileDownload(AUTOMATIC_PROMPTING_FOR_FILE_DOWNLOADS);
                }
                if (AUTOMATIC_PROMPTING_FOR_ACTIVEX_CONTROLS != null) {
                    ieZonePayload.setAutomaticPromptingForActiveX(AUTOMATIC_PROMPTING_FOR_ACTIVEX_CONTROLS);
                }
                if (ALLOW_WEB_TO_USE_RESTRICTED_PROTOCOLS_ON_CONTENT != null) {
                    ieZonePayload.setAllowWebToUseRestrictedProtocols(ALLOW_WEB_TO_USE_RESTRICTED_PROTOCOLS_ON_CONTENT);
                }
                if (USE_SMARTSCREEN_FILTER != null) {
                    ieZonePayload.setUseSmartScreen(USE_SMARTSCREEN_FILTER);
                }
                if (XAML_BROWSER_APPLICATIONS != null) {
                    ieZonePayload.setXAMLBrowserApplication(XAML_BROWSER_APPLICATIONS);
                }
                if (XPS_DOCUMENTS != null) {
                    ieZonePayload.setXPSDocuments(XPS_DOCUMENTS);
                }
                if (LOOSE_XAML != null) {
                    ieZonePayload.setLooseXAML(LOOSE_XAML);
                }
                if (ALLOW_DRAGGING_OF_CONTENT_SAME_WINDOW != null) {
                    ieZonePayload.setAllowDraggingBetweenContentInSameWin(ALLOW_DRAGGING_OF_CONTENT_SAME_WINDOW);
                }
                if (ALLOW_DRAGGING_OF_CONTENT_SEPARATE_WINDOWS != null) {
                    ieZonePayload.setAllowDraggingBetweenContentInSepWin(ALLOW_DRAGGING_OF_CONTENT_SEPARATE_WINDOWS);
                }
                // After this last setter the loop moves to the next zone row; once the iterator is
                // exhausted, control falls through to the content step below.
                if (LOGON != null) {
                    ieZonePayload.setLogon(LOGON);
                }
            }
            // Runs once, after the general, intranet and every zone's values have reached the
            // payload, so no setter call comes after it.
            ieZonePayload.setPayloadContent();
            // The UUID is the CONFIG_DATA_ITEM_ID of the first configuration row read at the
            // start, not a value from any zone; a first row with id 42 gives setPayloadUUID(42L).
            ieZonePayload.setPayloadUUID(configdataItem);
        } catch (Exception e) {
            // The exception is rethrown, so the caller never gets a payload cut short.
            throw e;
        }
        // Reached only when nothing threw, so the payload returned here always has the UUID and
        // content steps already applied.
        return ieZonePayload;
    }
}
