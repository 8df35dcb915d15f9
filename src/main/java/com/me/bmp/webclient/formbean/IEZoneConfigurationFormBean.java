/*
 * Maps an IE zone configuration between form JSON, DataObject rows and response JSON, and copies
 * it when a configuration is cloned. Each ConfigDataItem owns four IEZoneConfigurationDataId rows,
 * one for each ZONE_ID from 1 to 4. The per-zone settings rows, the site links and the intranet
 * settings hang off those zone ids, while the general settings hang off the item id itself.
 * addZoneConfigDataId supplies the zone id rows: new ones for an item whose id is not a Long, and
 * stored ones from the database otherwise. dynaFormToDO and cloneConfigDO merge those rows first,
 * because every later zone id lookup reads them back from the DataObject.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IEZoneConfigurationFormBean extends BMPDefaultFormBean {

    /**
     * Copies each source ConfigDataItem and its zone payload into cloneConfigDO, relinking every
     * copied row to ids of the clone. Nothing happens if either DataObject is empty. A failure
     * while copying one item is logged and the loop moves on to the next item, so the clone may
     * hold that item's rows only in part.
     */
    @Override
    public void cloneConfigDO(final Integer clonedConfigID, final DataObject configDOFromDB,
            final DataObject cloneConfigDO) throws DataAccessException {
        if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty()) {
            // Finds the clone's ConfigData row by its CONFIG_ID; its CONFIG_DATA_ID becomes the
            // parent of every copied item.
            final Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(clonedConfigID), QueryConstants.EQUAL);
            final Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
            final Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
            while (dataItemIterator.hasNext()) {
                final Row configDataItemRow = (Row) dataItemIterator.next();
                if (configDataItemRow != null) {
                    try {
                        String notToBeclonedColumn = null;

                        final Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                        List columns = configDataItemRow.getColumns();
                        for (int i = 0; i < columns.size(); i++) {
                            String columnName = (String) columns.get(i);
                            if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                // CONFIG_DATA_ITEM_ID is not copied to the cloned row
                                columnName += "";
                            } else if (columnName.equals("CONFIG_DATA_ID")) {
                                // Points the copy at the clone's ConfigData instead of the
                                // source's.
                                clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
                            } else {
                                clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
                            }
                        }
                        cloneConfigDO.addRow(clonedConfigDataItemRow); //ConfigDataItem Row added to config DO
                        // The copy's item id is never set here; when that value is not a Long,
                        // addZoneConfigDataId returns four new zone id rows, ZONE_ID 1 to 4,
                        // pointing at it, and the lookups below read those rows back from
                        // cloneConfigDO.
                        cloneConfigDO.merge(addZoneConfigDataId(clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID")));



                        // Names the key column to swap: the general and zone settings copies keep
                        // the source value of every other column, but this one takes the new id.
                        notToBeclonedColumn = "CONFIG_DATA_ITEM_ID";
                        if (configDOFromDB.containsTable("IEZoneGeneralSettings")) { // Cloned the general settings of IE Zone
                            // getRow without criteria takes the first IEZoneGeneralSettings row of
                            // the source.
                            final Row payloadRow = configDOFromDB.getRow("IEZoneGeneralSettings");

                            if (payloadRow != null) {
                                final Row clonedPayloadRow = new Row("IEZoneGeneralSettings");
                                columns = payloadRow.getColumns();
                                for (int i = 0; i < columns.size(); i++) {
                                    String columnName = (String) columns.get(i);
                                    if (columnName.equals(notToBeclonedColumn)) {
                                        clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                    } else {
                                        // Null source columns are skipped, so they stay unset on
                                        // the copy.
                                        if (payloadRow.get(columnName) != null) {
                                            clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                        }
                                    }
                                }
                                cloneConfigDO.addRow(clonedPayloadRow);
                            }
                        }


                        if (configDOFromDB.containsTable("IEZoneIntranetSettings")) { // Cloned the intranet settings of IE Zone
                            final Row payloadRow = configDOFromDB.getRow("IEZoneIntranetSettings");

                            if (payloadRow != null) {
                                final Row clonedPayloadRow = new Row("IEZoneIntranetSettings");
                                columns = payloadRow.getColumns();
                                for (int i = 0; i < columns.size(); i++) {
                                    String columnName = (String) columns.get(i);
                                    if (columnName.equals("ZONE_CONFIG_DATA_ITEM_ID")) {
                                        // Intranet settings belong to zone 1, so the copy takes
                                        // the clone's zone 1 id instead of the source value.
                                        clonedPayloadRow.set(columnName, cloneConfigDO.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), 1, QueryConstants.EQUAL)));
                                    } else {
                                        if (payloadRow.get(columnName) != null) {
                                            clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                        }
                                    }
                                }
                                cloneConfigDO.addRow(clonedPayloadRow);
                            }
                        }

                        if (configDOFromDB.containsTable("IEZoneConfigurationSettings")) {
                            // Walks ZONE_ID 1 to 4 and pairs each source zone id with the clone's
                            // zone id of the same ZONE_ID; for j = 3, the source zone-3 id selects
                            // the rows to copy and the clone's zone-3 id goes onto each copy.
                            for (int j = 1; j < 5; j++) {
                                final Object oldZoneConfigDataItemId = configDOFromDB.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), j, QueryConstants.EQUAL));
                                final Object zoneConfigDataItemId = cloneConfigDO.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), j, QueryConstants.EQUAL));

                                final Row payloadRow = configDOFromDB.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), oldZoneConfigDataItemId, QueryConstants.EQUAL));

                                // Each site link is copied with only SITE_ID kept and its zone id
                                // replaced by the clone's.
                                final Iterator sitesItr = configDOFromDB.getRows("IEZoneConfiguredSites",new Criteria(new Column("IEZoneConfiguredSites",
                                        "ZONE_CONFIG_DATA_ITEM_ID"), oldZoneConfigDataItemId, QueryConstants.EQUAL));

                                while (sitesItr.hasNext())
                                {
                                    Row clonedPayloadRow = new Row("IEZoneConfiguredSites");
                                    Row siteRow = (Row) sitesItr.next();
                                    clonedPayloadRow.set("SITE_ID", siteRow.get("SITE_ID"));
                                    clonedPayloadRow.set("ZONE_CONFIG_DATA_ITEM_ID", zoneConfigDataItemId);
                                    cloneConfigDO.addRow(clonedPayloadRow);
                                }

                                // A zone with no settings row in the source gets none in the
                                // clone, although its site links are still copied above.
                                if (payloadRow != null) {
                                    final Row clonedPayloadRow = new Row("IEZoneConfigurationSettings");
                                    columns = payloadRow.getColumns();
                                    for (int i = 0; i < columns.size(); i++) {
                                        String columnName = (String) columns.get(i);
                                        if (columnName.equals(notToBeclonedColumn)) {
                                            clonedPayloadRow.set(columnName, zoneConfigDataItemId);
                                        } else {
                                            if (payloadRow.get(columnName) != null) {
                                                clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                            }
                                        }
                                    }
                                    cloneConfigDO.addRow(clonedPayloadRow);
                                }
                            }
                        }

                    } catch (final Exception ex) {
                        // The exception is logged without a message and is not rethrown.
                        Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Writes the submitted IE zone form, found under the key named by CURRENT_CONFIG, into
     * dataObject: general settings, intranet settings, the four zone settings rows and each zone's
     * site links. Payload rows are added when a ConfigDataItem is created here and updated
     * otherwise. Any exception is logged and rethrown as SyMException 1002.
     */
    @Override
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException {
        try {
            String configName = (String) multipleConfigForm.opt("CURRENT_CONFIG");
            final JSONObject configJSON = multipleConfigForm.optJSONObject(configName);
            // get throws when TABLE_NAME is absent, and that exception is wrapped below.
            String tableName = (String) configJSON.get("TABLE_NAME");
            // optLong yields 0 when the key is missing or not numeric, and the check below treats
            // 0 as a new item.
            Long configDataItemID = configJSON.optLong("CONFIG_DATA_ITEM_ID");
            if (tableName != null) {
                // getRow takes the first ConfigData row; its id becomes the parent of a new item.
                final Row configData = dataObject.getRow("ConfigData");
                final Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                Row payloadRow = null;
                DataObject newSites=  DataAccess.constructDataObject();
                Row payloadRowForSites = null;
                // Adds a new ConfigDataItem row with EXECUTION_ORDER 0; isAdded then turns every
                // payload write below into addRow instead of updateRow.
                if (configDataItemID == null || configDataItemID <= 0L) {
                    Row dataItemRow = new Row("ConfigDataItem");

                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", 0);
                    dataObject.addRow(dataItemRow);

                    isAdded = true;
                }
                // Merges the zone id rows for the first ConfigDataItem row: four new rows when its
                // id is not a Long, otherwise the stored rows from the database. Every getValue on
                // IEZoneConfigurationDataId below depends on this merge.
                dataObject.merge(addZoneConfigDataId(dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID")));
                if(configJSON.has("ZONE_SETTINGS"))
                {
                    JSONObject configJSONZones = configJSON.getJSONObject("ZONE_SETTINGS");
                    if(configJSONZones.has("INTRANET_SETTINGS"))
                    {
                        JSONObject zoneIntranetSettings = configJSONZones.getJSONObject("INTRANET_SETTINGS");
                        payloadRow = new Row("IEZoneIntranetSettings");
                        // Intranet settings are keyed by the zone 1 id.
                        Object zoneConfigDataItemId = dataObject.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), 1, QueryConstants.EQUAL));
                        payloadRow.set("ZONE_CONFIG_DATA_ITEM_ID", zoneConfigDataItemId);
                        PayloadProperty payloadProperty = new PayloadProperty();
                        List columns = payloadRow.getColumns();
                        // Copies each form value whose key matches a column name of the row; a
                        // missing key leaves the column as it was, so the zone id set above
                        // survives unless the form also sends that key.
                        for (int i = 0; i < columns.size(); i++) { //set the individual attributes of IE Intranet Settings form data to the payload property
                            payloadProperty.name = (String) columns.get(i);//set the payload table column name
                            String columnName = payloadProperty.name;
                            payloadProperty.value = zoneIntranetSettings.opt(columnName);
                            if (columnName != null && payloadProperty.value != null) {
                                payloadRow.set(columnName, payloadProperty.value);
                            }

                        }
                        if (isAdded) {
                            dataObject.addRow(payloadRow);
                        } else {
                            dataObject.updateRow(payloadRow);
                        }
                    }
                    // Builds one settings row for each ZONE_ID from 1 to 4, keyed by that zone's
                    // id from the merged rows.
                    for(int j = 1; j < 5; j++)
                    {
                         payloadRow = new Row("IEZoneConfigurationSettings");
                         Object zoneConfigDataItemId = dataObject.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), j, QueryConstants.EQUAL));
                        payloadRow.set("CONFIG_DATA_ITEM_ID", zoneConfigDataItemId);
                        PayloadProperty payloadProperty = new PayloadProperty();
                        // Writes the add flag into the caller's zone JSON; each of the four passes
                        // writes the same value.
                        configJSONZones.put("_IS_CONF_ADDED", isAdded);
                        if(configJSONZones.has("SITE_ID"))
                        {
                            JSONArray temp = configJSONZones.optJSONArray("SITE_ID");
                            // SITE_ID holds an array of arrays with one list per zone, in order:
                            // for j = 2, the inner array at index 1 is zone 2's site list. If the
                            // outer array has fewer than four entries, getJSONArray throws.
                            JSONArray sites = temp.getJSONArray(j-1);
                            // Removes the stored site links of this zone that are absent from
                            // the submitted list, and the loop below adds only the links that
                            // are missing.
                            final Criteria deleteCriteria = new Criteria(new Column("IEZoneConfiguredSites","ZONE_CONFIG_DATA_ITEM_ID" ),zoneConfigDataItemId ,QueryConstants.EQUAL).and(new Criteria(new Column("IEZoneConfiguredSites", "SITE_ID"),JSONUtil.getInstance().convertJSONArrayTOList(sites).toArray(), QueryConstants.NOT_IN));
                            dataObject.deleteRows("IEZoneConfiguredSites", deleteCriteria);
                            for(int i = 0; i < sites.length(); i++)
                            {
                                final Criteria siteAlreadyExists = new Criteria(new Column("IEZoneConfiguredSites", "ZONE_CONFIG_DATA_ITEM_ID"), zoneConfigDataItemId, QueryConstants.EQUAL).and(new Criteria(new Column("IEZoneConfiguredSites", "SITE_ID"), sites.get(i), QueryConstants.EQUAL));
                                // Looks for an existing link for this zone and site. New links are
                                // gathered in newSites instead of going straight into dataObject,
                                // and are merged after all four zones.
                                payloadRowForSites = dataObject.getRow("IEZoneConfiguredSites", siteAlreadyExists);
                                if (payloadRowForSites == null){ //  Association doesn't exist, so it is added as a new site
                                    payloadRowForSites = new Row("IEZoneConfiguredSites");
                                    payloadRowForSites.set("ZONE_CONFIG_DATA_ITEM_ID", zoneConfigDataItemId);
                                    payloadRowForSites.set("SITE_ID", sites.get(i));
                                    newSites.addRow(payloadRowForSites);
                                }
                            }
                        }
                        List columns = payloadRow.getColumns();
                        for (int i = 0; i < columns.size(); i++) { //set the individual attributes of IE Zone Settings form data to the payload property
                            payloadProperty.name = (String) columns.get(i);//set the payload table column name
                            String columnName = payloadProperty.name;
                            // ZONE_ID is set to j, but a ZONE_ID array in the form would overwrite
                            // it just below.
                            if(columnName.equals("ZONE_ID"))
                            {
                                payloadRow.set(columnName, j);
                            }
                            payloadProperty.value = configJSONZones.opt(columnName);
                            // Only array values are taken, each holding one entry per zone: for j
                            // = 4, a column whose form value is [a, b, c, d] gets d. Scalar form
                            // values are ignored for zone rows.
                            if (columnName != null && payloadProperty.value != null && payloadProperty.value instanceof JSONArray)
                            {
                                JSONArray temp = (JSONArray) payloadProperty.value;
                                payloadRow.set(columnName, temp.get(j-1));
                            }

                        }
                        if (isAdded) {
                            dataObject.addRow(payloadRow);
                        } else {
                            dataObject.updateRow(payloadRow);
                        }
                    }

                    // Merges the site links gathered over all four zones in one step.
                    if(newSites != null && !newSites.isEmpty())
                    {
                        dataObject.merge(newSites);
                    }
                }
                // General settings are keyed by the first ConfigDataItem id, not by a zone id;
                // values are copied by column name, as for the intranet settings.
                if (configJSON.has("GENERAL_SETTINGS")) {
                    JSONObject configJSONGeneralSettings = configJSON.getJSONObject("GENERAL_SETTINGS");
                    payloadRow = new Row("IEZoneGeneralSettings");
                    Object configDataItemId = dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID");
                    payloadRow.set("CONFIG_DATA_ITEM_ID", configDataItemId);
                    PayloadProperty payloadProperty = new PayloadProperty();
                    List columns = payloadRow.getColumns();
                    for (int i = 0; i < columns.size(); i++) {//set the individual general settings values to the payload property
                        payloadProperty.name = (String) columns.get(i);//set the payload table column name
                        String columnName = payloadProperty.name;
                        payloadProperty.value = configJSONGeneralSettings.opt(columnName);
                        if (columnName != null && payloadProperty.value != null) {
                            payloadRow.set(columnName, payloadProperty.value);
                        }
                    }
                    if (isAdded) {
                        dataObject.addRow(payloadRow);
                    } else {
                        dataObject.updateRow(payloadRow);
                    }
                }


            }
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            // The caught exception is wrapped as the cause.
            throw new SyMException(1002, exp);

        }
    }

    /**
     * Returns the IEZoneConfigurationDataId rows for one config data item. For a value that is not
     * a Long, it builds four new rows in memory, ZONE_ID 1 to 4, each pointing at that value, and
     * reads nothing from the database. For a Long, it queries the stored rows, selecting all
     * columns of the joined tables. Callers merge the result into their own DataObject.
     */
    public DataObject addZoneConfigDataId(Object configDataItemId) throws DataAccessException, Exception {
        DataObject zoneConfig = DataAccess.constructDataObject();
        if (!(configDataItemId instanceof Long)) {

            for (int i = 1; i < 5; ++i) {

                final Row payloadRow = new Row("IEZoneConfigurationDataId");
                payloadRow.set("CONFIG_DATA_ITEM_ID", configDataItemId);
                payloadRow.set("ZONE_ID", i);
                zoneConfig.addRow(payloadRow);
            }
        } else {
            final SelectQuery sq = new SelectQueryImpl(Table.getTable("IEZoneConfigurationDataId"));
            sq.setCriteria(new Criteria(new Column("IEZoneConfigurationDataId", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL));
            // An inner join, so only zone id rows that already have a settings row come back.
            sq.addJoin(new Join("IEZoneConfigurationDataId", "IEZoneConfigurationSettings", new String[]{"ZONE_CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(new Column(null, "*"));
            zoneConfig = BSPUtil.getPersistence().get(sq);
        }
        return zoneConfig;
    }

    /**
     * Builds the response JSON from dataObject. zone_settings holds zone1 to zone4, each with its
     * settings columns and site list, and zone1 also holds intranet_settings. general_settings
     * holds two flags, and CONFIG_DATA_ITEM_ID is read from the zone id table. An empty
     * DataObject, or a configId with no mapped table, gives an empty JSON object. Any exception is
     * logged and rethrown as SyMException 1002.
     */
    @Override
    public JSONObject DOToJSONObject(final DataObject dataObject, final int configId) throws SyMException {

        JSONObject response = new JSONObject();
        JSONObject resultJSON = new JSONObject();

        try {
            if (!dataObject.isEmpty()) {
                ConfigRetriever.getInstance();
                // The zone id rows are read from the table mapped to configId, so that table must
                // have ZONE_ID and ZONE_CONFIG_DATA_ITEM_ID columns.
                String tableName = (String) ConfigRetriever.tablemapper.get(configId);

                if (tableName != null && !tableName.isEmpty()) {
                    // j runs from 0 to 3 for ZONE_ID 1 to 4; for example, j = 0 reads ZONE_ID 1
                    // and writes the response key zone1.
                    for (int j = 0; j < 4; ++j)
                    {
                        final Criteria cr = new Criteria(new Column(tableName, "ZONE_ID"), j+1, QueryConstants.EQUAL);
                        // A zone with no row here gives a null confRow; the get below then throws,
                        // and the exception becomes a SyMException.
                        final Row confRow = dataObject.getRow(tableName, cr);
                        Long zoneConfigDataItemId = (Long) confRow.get("ZONE_CONFIG_DATA_ITEM_ID");
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = dataObject.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneConfigDataItemId, QueryConstants.EQUAL));
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();
                        for(int i = 0; i < columns.size(); i++)
                        {
                            columnName = (String) columns.get(i);//set the payload table column name
                            columnValue = payloadRow.get(columnName);
                            // Null columns are left out of the zone JSON.
                            if(columnName != null && columnValue != null)
                            {
                                temp.put(columnName, columnValue);
                            }
                        }

                        Iterator sitesForZone = dataObject.getRows("IEZoneConfiguredSites", new Criteria(new Column("IEZoneConfiguredSites", "ZONE_CONFIG_DATA_ITEM_ID"), zoneConfigDataItemId, QueryConstants.EQUAL));
                        JSONArray jsonArray = new JSONArray();
                        while(sitesForZone.hasNext()) {
                            Row sitesForZoneRow = (Row) sitesForZone.next();
                            Long siteID = (Long) sitesForZoneRow.get("SITE_ID");
                            // Each site id is looked up as a WebDomainGroup GROUP_ID in the same
                            // dataObject to get its name; if no group matches, the name is null
                            // and JSONObject.put leaves group_name out.
                            String groupname = (String) dataObject.getValue("WebDomainGroup", "GROUP_NAME", new Criteria(new Column("WebDomainGroup", "GROUP_ID"), siteID, QueryConstants.EQUAL));
                            JSONObject groupDetails = new JSONObject();
                            groupDetails.put("group_id", siteID);
                            groupDetails.put("group_name", groupname);
                            jsonArray.put(groupDetails);
                        }
                        temp.put("site_id", jsonArray);
                        response.put("zone"+(j+1), temp);
                    }
                    // General settings are matched on the first ConfigDataItem id and intranet
                    // settings on the zone 1 id, the same keys dynaFormToDO writes them under.
                    final Row zoneGeneralSettings = dataObject.getRow("IEZoneGeneralSettings", new Criteria(new Column("IEZoneGeneralSettings", "CONFIG_DATA_ITEM_ID"), dataObject.getFirstValue("ConfigDataItem", "CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                    final Row zoneIntranetSettings = dataObject.getRow("IEZoneIntranetSettings", new Criteria(new Column("IEZoneIntranetSettings", "ZONE_CONFIG_DATA_ITEM_ID"), dataObject.getValue("IEZoneConfigurationDataId", "ZONE_CONFIG_DATA_ITEM_ID", new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), 1, QueryConstants.EQUAL)), QueryConstants.EQUAL));
                    JSONObject generalSettingsJSON = new JSONObject();

                    // When no row matches, the section stays an empty object instead of being left
                    // out.
                    if(zoneGeneralSettings != null)
                    {
                        generalSettingsJSON.put("RESTRICT_SITE_MODIFICATION", zoneGeneralSettings.get("RESTRICT_SITE_MODIFICATION"));
                        generalSettingsJSON.put("RESTRICT_POLICY_MODIFICATION", zoneGeneralSettings.get("RESTRICT_POLICY_MODIFICATION"));
                    }

                    JSONObject intranetSettingJSON = new JSONObject();

                    if(zoneIntranetSettings != null)
                    {
                        intranetSettingJSON.put("AUTOMATIC_INTRANET_DETECTION", zoneIntranetSettings.get("AUTOMATIC_INTRANET_DETECTION"));
                        intranetSettingJSON.put("INCLUDE_INTRANET_SITES", zoneIntranetSettings.get("INCLUDE_INTRANET_SITES"));
                        intranetSettingJSON.put("INCLUDE_NETWORK_PATH", zoneIntranetSettings.get("INCLUDE_NETWORK_PATH"));
                        intranetSettingJSON.put("INCLUDE_SITES_BYPASS_PROXY", zoneIntranetSettings.get("INCLUDE_SITES_BYPASS_PROXY"));
                    }

                    // Intranet settings are nested inside zone1, matching their zone 1 key.
                    response.getJSONObject("zone1").put("intranet_settings", intranetSettingJSON);
                    resultJSON.put("general_settings", generalSettingsJSON);
                    resultJSON.put("zone_settings", response);
                    // getFirstValue reads the item id from the first zone id row.
                    resultJSON.put("CONFIG_DATA_ITEM_ID",dataObject.getFirstValue("IEZoneConfigurationDataId","CONFIG_DATA_ITEM_ID"));
                }
            }
            return resultJSON;
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }
}
