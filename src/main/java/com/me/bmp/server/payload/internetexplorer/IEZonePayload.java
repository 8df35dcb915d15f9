/*
 * Collects Internet Explorer zone policy settings into one JSON object and hands it to the shared
 * payload base class under the fixed type "IE_ZONES_POLICY". Callers first set a zone id, then
 * call setters that each store one value, as a string, under a backslash-separated key
 * "Zones\<id>\<code>". A few setters write keys with no zone in them. setZoneConfiguredSitesGroups
 * chooses a site-list key from the current zone id. setPayloadContent passes the collected object
 * up once the settings are in place.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IEZonePayload extends CommonPayload {

	/**
	 * Holds every setting written by this instance. JSONObject.put replaces an existing key, so
	 * calling the same setter twice for one zone keeps only the last value.
	 */
	JSONObject payload = new JSONObject();
	/**
	 * Starts at -1, so zone setters called before setZoneId write keys such as "Zones\-1\1001". A
	 * null id would be concatenated as the text "null".
	 */
	Integer zone_Id = -1;

	public IEZonePayload(String payload_version, String payload_identifier, String payload_displayname) throws JSONException {
		// The payload type is fixed here, so callers supply only the version, identifier and
		// display name.
		super(payload_version, "IE_ZONES_POLICY", payload_identifier,
				payload_displayname);
	}
	
	/**
	 * Only affects keys written after this call. Entries already stored stay under the earlier id,
	 * so one instance can hold settings for several zones by switching the id between groups of
	 * setter calls.
	 */
	public void setZoneId(Integer zone_id) {
		this.zone_Id = zone_id;
	}
	
	public void setSignedActiveXControls(Integer value) throws JSONException {
		// With zone id 2 and value 3, this stores key "Zones\2\1001" with value "3". The Java
		// literal "\\" is a single backslash. A null value goes through String.valueOf(Object) and
		// is stored as the text "null".
		payload.put("Zones\\" + this.zone_Id + "\\" + "1001", String.valueOf(value));
	}

	public void setUnSignedActiveXControls(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1004", String.valueOf(value));
	}

	public void setRunActiveXControls(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1200", String.valueOf(value));
	}

	public void setIntializeAndScriptActiveXMarkedNotSafe(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1201", String.valueOf(value));
	}

	public void setAllowScriptingForWebBrowser(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1206", String.valueOf(value));
	}

	public void setPreviouslyUnusedActiveXWithoutPrompt(Integer value) throws JSONException
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1208", String.valueOf(value));
	}

	public void setAllowScriptlets(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1209", String.valueOf(value));
	}

	public void setOverridePerSiteActiveX(Integer value) throws JSONException
	{
		// The code part is a plain string, so letter-bearing codes like this one are stored
		// exactly as written, with no numeric conversion.
		payload.put("Zones\\" + this.zone_Id + "\\" + "120A", String.valueOf(value));
	}

	public void setActiveScripting(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1400", String.valueOf(value));
	}

	public void setScriptingOfJavaApplets(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1402", String.valueOf(value));
	}

	public void setScriptActiveXMarkedForSafe(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1405", String.valueOf(value));
	}
	
	public void setAccessDataSourceAcrossDomain(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1406", String.valueOf(value));
	}

	public void setAllowProgrammaticClipBoardAccess(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1407", String.valueOf(value));
	}

	public void setEnableXssFilter(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1409", String.valueOf(value));
	}

	public void setSubmitNonEncrpytedForm(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1601", String.valueOf(value));
	}

	public void setFontDownload(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1604", String.valueOf(value));
	}

	public void setUserDataPersistence(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1606", String.valueOf(value));
	}

	public void setNavigateSubFrames(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1607", String.valueOf(value));
	}

	public void setAllowMetaRefresh(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1608", String.valueOf(value));
	}

	public void setDisplayMixedContent(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1609", String.valueOf(value));
	}

	public void setIncludeLocDirecPath(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "160A", String.valueOf(value));
	}

	public void setInstallationOfDesktopItems(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1800", String.valueOf(value));
	}

	public void setDragDropCopyPaste(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1802", String.valueOf(value));
	}

	public void setFileDownload(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1803", String.valueOf(value));
	}

	public void setLaunchingProgramsAndFiles(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1804", String.valueOf(value));
	}

	public void setLaunchingApplicationAndUnsafeFiles(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "1806", String.valueOf(value));
	}

	public void setUsePopUpBlocker(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1809", String.valueOf(value));
	}

	public void setDontPromptClientCert(Integer value) throws JSONException {
		payload.put("Zones\\" + this.zone_Id + "\\" + "1A04", String.valueOf(value));
	}

	public void setBinaryAndScriptBehaviour(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2000", String.valueOf(value));
	}

	public void setRunComponentSignedWithAuthenticode(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2001", String.valueOf(value));
	}

	public void setRunComponentNotSignedWithAuthenticode(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2004", String.valueOf(value));
	}

	public void setOpenFilesBasedOnContent(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2100", String.valueOf(value));
	}

	public void setLessPrevilegedNavigateZone(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2101", String.valueOf(value));
	}

	public void setScriptIniatedWithoutSizeOrPos(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2102", String.valueOf(value));
	}

	public void setStatusBarUpdateViaScript(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2103", String.valueOf(value));
	}

	public void setWindowsToOpenWithoutStatusAndAddrBar(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2104", String.valueOf(value));
	}

	public void setAllowWindowsToPromptForInfoUsingScript(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2105", String.valueOf(value));
	}

	public void setAutoPromptingForFileDownload(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2200", String.valueOf(value));
	}

	public void setAutomaticPromptingForActiveX(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2201", String.valueOf(value));
	}

	public void setAllowWebToUseRestrictedProtocols(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2300", String.valueOf(value));
	}

	public void setUseSmartScreen(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2301", String.valueOf(value));
	}

	public void setXAMLBrowserApplication(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2400", String.valueOf(value));
	}

	public void setXPSDocuments(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2401", String.valueOf(value));
	}

	public void setLooseXAML(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2402", String.valueOf(value));
	}

	public void setAllowDraggingBetweenContentInSameWin(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2708", String.valueOf(value));
	}

	public void setAllowDraggingBetweenContentInSepWin(Integer value) throws JSONException 
	{
		payload.put("Zones\\" + this.zone_Id + "\\" + "2709", String.valueOf(value));
	}

	public void setLogon(Integer value) throws JSONException {
		// Every zone setter above and this one use the same prefix built from the current zone_Id.
		// Only the trailing code string differs between them.
		payload.put("Zones\\" + this.zone_Id + "\\" + "1A00", String.valueOf(value));
	}

	public void setAutoDetect(Integer value) throws JSONException {
		// Zone-independent key. Calling it again after switching zones overwrites the single entry
		// rather than adding one per zone.
		payload.put("AutoDetect", String.valueOf(value));
	}

	public void setUNCAsIntranet(Integer value) throws JSONException {
		payload.put("UNCAsIntranet", String.valueOf(value));
	}

	public void setProxyByPass(Integer value) throws JSONException {
		payload.put("ProxyByPass", String.valueOf(value));
	}

	public void setIntranetName(Integer value) throws JSONException {
		// Takes an Integer like the other setters and stores its string form, not a name string.
		payload.put("IntranetName", String.valueOf(value));
	}

	public void setSecurityZonesMapEdit(Integer value) throws JSONException 
	{
		// This key and the next differ from the other top-level keys by their lowercase,
		// underscore-separated spelling. Keys must match exactly, so the spelling cannot be
		// changed freely.
		payload.put("Security_zones_map_edit", String.valueOf(value));
	}

	public void setSecurityOptionsEdit(Integer value) throws JSONException 
	{
		payload.put("Security_options_edit", String.valueOf(value));	
	}
	
	/**
	 * Stores only the first element of the array, converted to a string. For example, with zone id
	 * 2 and array ["a.com;b.com"], this writes trusted_sites = "a.com;b.com" plus the
	 * ListBox_Support_ZoneMapKey flag.
	 */
	public void setZoneConfiguredSitesGroups(JSONArray array)
	{
		try
		{
			// Switching on the Integer unboxes it, so a null zone_Id throws NullPointerException,
			// which the JSONException handler below does not catch.
			switch(this.zone_Id)
			{
				case 1://intranet
					// JSONArray.get throws JSONException for an empty array. In that case control
					// jumps to the catch block and the flag below is not written either.
					payload.put("intranet_sites", String.valueOf(array.get(0)));
					break;
				case 2: //trusted
					payload.put("trusted_sites", String.valueOf(array.get(0)));
					break;
				case 4: //restricted
					payload.put("restricted_sites", String.valueOf(array.get(0)));
					// Zone ids other than 1, 2 and 4, including the default -1, match no case.
					// They write no site list but still fall through to the flag.
					break;
			}
			// Set after the switch for any zone id that reaches this line, whether or not a site
			// key was stored.
			payload.put("ListBox_Support_ZoneMapKey", "1");
		}
		catch (JSONException ex)
		{
		    // Failures are logged at INFO and swallowed, so the caller gets no exception and
		    // cannot tell whether the site list was stored.
		    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in publishing payload", ex);
		}
	}

	/**
	 * Passes the accumulated object to the superclass.
	 */
	public void setPayloadContent() throws JSONException {
		// Call this after the setters so their entries are in the object at the moment it is
		// passed. It declares JSONException because the overload it calls may throw it.
		setPayloadContent(payload);
	}
	
}
