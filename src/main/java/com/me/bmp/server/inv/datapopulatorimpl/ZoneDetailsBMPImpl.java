/*
 * Stores per-zone browser security settings for the user named in an inventory message. After init
 * fills the section-to-mapper and zone-to-id maps, each zone entry is turned into a zone id. Each
 * section of its Zone Settings that has a mapper is tagged with that zone id, the user's
 * COMPUTER_USER_ID and any existing row's PRIMARY_ID, then handed to the populator with a
 * reflectively built JsonTableMapper. Any failure ends the run with false.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;
import com.me.bmp.server.inv.util.JsonTableMapper;
import com.me.bmp.server.util.BSPUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneDetailsBMPImpl implements BMPInventory {

	/**
	 * Section names, as keys inside a zone's Zone Settings object, that have a mapper class; other
	 * sections are skipped.
	 */
	private final String ieZoneSettingsActivex = "ActiveX controls and plug-ins";
	private final String ieZoneSettingsDotNet = ".NET Framework";
	private final String ieZoneSettingsDownloads = "Downloads";
	private final String ieZoneSettingsMiscellaneous = "Miscellaneous";
	private final String ieZoneSettingsScripting = "Scripting";
	private final String ieZoneSettingsUserAuth = "User Authentication";

	/**
	 * Fully qualified JsonTableMapper classes loaded by name, each needing an accessible
	 * no-argument constructor for newInstance.
	 */
	private final String ieZoneActivexMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsActiveXMapper";
	private final String ieZoneUserAuthMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsUserAuthMapper";
	private final String ieZoneDotNetMapperClass = "com.me.bmp.server.inv.util.IEDotNETFrameworkMapper";
	private final String ieZoneDownloadsMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsDownloads";
	private final String ieZoneMiscellaneousMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsMiscellaneousMapper"; 
	private final String ieZoneScriptingMapperClass = "com.me.bmp.server.inv.util.IEZoneSettingsScriptingMapper";
	private final String localintranet = "Local intranet";
	private final String trustedsite = "Trusted sites";
	private final String internet = "Internet";
	private final String restrictedsites = "Restricted sites";
	private final HashMap<String, String> mapperClassBySection = new HashMap<>();
	/**
	 * Zone name to id: Local intranet 1, Trusted sites 2, Internet 3, Restricted sites 4.
	 */
	private final HashMap<String, Long> zoneMapper = new HashMap<>();
	/**
	 * Reassigned for every mapped section, so it holds only the latest mapper.
	 */
	private JsonTableMapper bmpZoneSettingMapper = null;
	public Logger logger = Logger.getLogger("BMPInventoryLogger");

	/**
	 * Runs at the start of every populateInventoryData call; repeated puts overwrite the same
	 * keys, so the maps keep six and four entries.
	 */
	private void init() {
		mapperClassBySection.put(ieZoneSettingsActivex, ieZoneActivexMapperClass);
		mapperClassBySection.put(ieZoneSettingsDotNet, ieZoneDotNetMapperClass);
		mapperClassBySection.put(ieZoneSettingsDownloads, ieZoneDownloadsMapperClass);
		mapperClassBySection.put(ieZoneSettingsMiscellaneous, ieZoneMiscellaneousMapperClass);
		mapperClassBySection.put(ieZoneSettingsScripting, ieZoneScriptingMapperClass);
		mapperClassBySection.put(ieZoneSettingsUserAuth, ieZoneUserAuthMapperClass);

		zoneMapper.put(localintranet, 1L);
		zoneMapper.put(trustedsite, 2L);
		zoneMapper.put(internet, 3L);
		zoneMapper.put(restrictedsites, 4L);

	}

	/**
	 * Finds the UsersInComputer row matching both the message's resource id and user name and
	 * returns COMPUTER_USER_ID from the first row.
	 */
	private Long getUserId(BMPInvdetails inventoryObject) throws DataAccessException {

		SelectQuery sq = new SelectQueryImpl(new Table("UsersInComputer"));
		Criteria resourceCri = new Criteria(Column.getColumn("UsersInComputer", "MANAGED_RESOURCE_ID"),
				inventoryObject.resourceId, QueryConstants.EQUAL);
		Criteria nameCri = new Criteria(Column.getColumn("UsersInComputer", "NAME"), inventoryObject.userName,
				QueryConstants.EQUAL);
		sq.setCriteria(resourceCri.and(nameCri));
		sq.addSelectColumn(Column.getColumn("UsersInComputer", "*"));
		DataObject dataObject = BSPUtil.getPersistence().get(sq);
		return (Long) dataObject.getFirstValue("UsersInComputer", "COMPUTER_USER_ID");

	}

	/**
	 * Looks up the row of the mapper's table for this user and zone; a failed read of PRIMARY_ID
	 * returns null, but query failures still propagate. It resolves the user id again with its own
	 * query.
	 */
	private Long getUserZonePrimaryKey(BMPInvdetails inventoryObject, String tablename, Long zoneId)
			throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table(tablename));
		Criteria userCri = new Criteria(Column.getColumn(tablename, "COMPUTER_USER_ID"), getUserId(inventoryObject),
				QueryConstants.EQUAL);
		Criteria zoneCri = new Criteria(Column.getColumn(tablename, "ZONE_ID"), zoneId, QueryConstants.EQUAL);
		sq.setCriteria(userCri.and(zoneCri));
		sq.addSelectColumn(Column.getColumn(tablename, "*"));
		DataObject dataObject = BSPUtil.getPersistence().get(sq);

		try {
			return (Long) dataObject.getFirstValue(tablename, "PRIMARY_ID");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean populateInventoryData(BMPInvdetails inventoryObject) {
		try {
			init();
			Long userId = getUserId(inventoryObject);
			BMPInvDataPopulator invDataPopulator = (BMPInvDataPopulator) inventoryObject.populatorObj;
			JSONArray invdata = (JSONArray) inventoryObject.responseData;
			for (int i = 0; i < invdata.length(); i++) {
				JSONObject zoneData = invdata.getJSONObject(i);
				// A zone name outside the four known ones gives a null id, and putting null into
				// org.json removes the Zone key. Example: Internet gives 3.
				Long zoneId = zoneMapper.get(zoneData.getString("Zone"));
				JSONObject data = zoneData.getJSONObject("Zone Settings");
				Iterator<String> iter = data.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String className = mapperClassBySection.get(key);
					if (className != null) {
						// A new mapper per section; its mapper's Table entry names the table
						// searched for an existing row.
						bmpZoneSettingMapper = (JsonTableMapper) Class.forName(className).newInstance();
						JSONObject sectionSettings = data.getJSONObject(key);
						sectionSettings.put("Zone", zoneId);
						sectionSettings.put("UserId", userId);
						Long primaryId = getUserZonePrimaryKey(inventoryObject,
								(String) bmpZoneSettingMapper.getMapper().get("Table"), zoneId);
						// When no PRIMARY_ID was found, no primaryKey is set.
						if (primaryId != null) {
							sectionSettings.put("primaryKey", primaryId);
						}
						// A false result becomes an exception so the catch below logs it and
						// returns false; sections stored before it are not undone here.
						if (!invDataPopulator.addorUpdateZoneDetails(inventoryObject.resourceId, bmpZoneSettingMapper,
								sectionSettings)) {
							throw new Exception();
						}
					}
				}
			}
			return true;

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in populating the Zone Data -->", e);
			return false;
		}

	}
}
