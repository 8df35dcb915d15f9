/*
 * Turns web sandboxing form JSON into config rows and reads those rows back as JSON. dynaFormToDO
 * writes one ConfigDataItem, one WebSandBoxingConfigRel payload row and its
 * WebSandBoxingSiteRelation rows for each form into the caller's data object. cloneConfigDO copies
 * the same rows into another profile's data object, using getTableListDetails for the table order
 * and for the columns left uncopied. DOToJSONObject rebuilds a payload's JSON, with its sites
 * split into groups and web domains. The payload row's WEB_SANDBOXING_ID ties each site relation
 * row to it, and CONFIG_DATA_ITEM_ID ties it to its item.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPWebSandBoxingFormBean extends BMPDefaultFormBean {

    /**
     * Payload table, one row per config item; dynaFormToDO writes it and cloneConfigDO compares
     * table names against it to pick the item filter.
     */
    private static String TABLE_PAYLOAD = "WebSandBoxingConfigRel";
    /**
     * Relation table holding one row per selected SITE_ID of a payload, keyed by the payload's
     * WEB_SANDBOXING_ID.
     */
    private static String TABLE_PAYLOAD_SITE = "WebSandBoxingSiteRelation";

    /**
     * Each form's index k becomes EXECUTION_ORDER of a new item, so form order sets item order.
     * addConfigDataObject must already hold a ConfigData row, whose CONFIG_DATA_ID every new item
     * gets. An empty form array changes nothing.
     */
    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] jsonInputObjs, DataObject addConfigDataObject) throws SyMException {
        int formCount = jsonInputObjs.length;
        try {
            for (int k = 0; k < formCount; k++) {
                JSONObject dynaForm = jsonInputObjs[k];
                BSPProfileFacade profileFacade = new BSPProfileFacade();
                // SITE_ID is required: getJSONArray throws when it is missing, and that failure
                // ends up as SyMException 1002.
                JSONArray site = dynaForm.getJSONArray("SITE_ID");
                profileFacade.validateSiteId(site);
                String tableName = TABLE_PAYLOAD;
                // optLong returns 0 when the key is absent, so the value is never null here and
                // only its sign picks the branch below.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                Row configData = addConfigDataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                Row payloadRow = null;

                // A positive CONFIG_DATA_ITEM_ID means the form edits an existing payload, the
                // WebSandBoxingConfigRel row of that item; a missing or zero value creates a new
                // item.
                if (configDataItemID != null && configDataItemID > 0) {
                    payloadRow = addConfigDataObject.getRow(tableName, new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
                } else {
                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    addConfigDataObject.addRow(dataItemRow);
                    payloadRow = new Row(tableName);
                    // The new payload takes the CONFIG_DATA_ITEM_ID that the item row holds once
                    // it has been added, which ties the payload to that item.
                    payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    isAdded = true;
                }

                PayloadProperty payloadProperty = new PayloadProperty();
                // The flag is stored in the form before the columns are transformed, so it is
                // present in the form passed to getTransformedFormPropertyValue.
                dynaForm.put("_IS_CONF_ADDED", isAdded);

                List columns = payloadRow.getColumns();

                // Only columns the payload row already has are filled, each from the form key of
                // the same name; a column whose key is absent or null keeps its current value.
                for (int i = 0; i < columns.size(); i++) {
                    payloadProperty.name = (String) columns.get(i);
                    String columnName = payloadProperty.name;
                    payloadProperty.value = dynaForm.opt(columnName);
                    if (columnName != null && payloadProperty.value != null) {
                        // The item link is never taken from the form, so a form value cannot move
                        // the payload to another item.
                        if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                            columnName = columnName + "";
                        } else {
                            // getTransformedFormPropertyValue may rewrite payloadProperty.value;
                            // the column is set only when it returns true.
                            boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);
                            if (checkState) {
                                payloadRow.set(columnName, payloadProperty.value);
                            }
                        }
                    }
                }
                if (isAdded) {
                    addConfigDataObject.addRow(payloadRow);
                } else {
                    addConfigDataObject.updateRow(payloadRow);
                }
                JSONArray siteIDs = dynaForm.getJSONArray("SITE_ID");
                HashSet siteList = new HashSet();
                siteList.addAll(JSONUtil.getInstance().convertJSONArrayTOList(siteIDs));
                // The site IDs go to updateSiteType as a set, so an ID repeated in the form is
                // passed once.
                new WebDomainsUtil().updateSiteType(siteList);
                if (!isAdded) {
                    // On an edit, relation rows of this payload whose site is no longer selected
                    // are deleted straight from the database through DataAccess, not through the
                    // data object. Example: stored sites 5, 6 and 7 with form sites 6 and 7 delete
                    // only site 5's row.
                    Criteria criteria = new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), payloadRow.get("WEB_SANDBOXING_ID"), QueryConstants.EQUAL).and(new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(siteIDs).toArray(), QueryConstants.NOT_IN));
                    DataAccess.delete("WebSandBoxingSiteRelation", criteria);
                }
                // A relation row is added only for a site that has no row of this payload in the
                // data object yet, so unchanged sites are not duplicated.
                for (int i = 0; i < siteIDs.length(); i++) {
                    Row siteRelRow = addConfigDataObject.getRow("WebSandBoxingSiteRelation", new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), siteIDs.getLong(i), QueryConstants.EQUAL).and(new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), payloadRow.get("WEB_SANDBOXING_ID"), QueryConstants.EQUAL)));
                    if (siteRelRow == null) {
                        siteRelRow = new Row("WebSandBoxingSiteRelation");
                        siteRelRow.set("WEB_SANDBOXING_ID", payloadRow.get("WEB_SANDBOXING_ID"));
                        siteRelRow.set("SITE_ID", siteIDs.getLong(i));
                        addConfigDataObject.addRow(siteRelRow);
                    }
                }
            }
        } catch (APIException exp) {
            // APIException passes through unwrapped, so the caller sees that error rather than
            // code 1002.
            throw exp;
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            // Other failures become SyMException 1002 carrying the caught exception.
            throw new SyMException(1002, exp);
        }
    }

    /**
     * Maps each payload table to the column that is not copied when cloning, the config table
     * first. Only config 64210 has entries; any other ID or null yields an empty map.
     */
    @Override
    public Map getTableListDetails(Integer configID) {
        // LinkedHashMap keeps insertion order, which cloneConfigDO relies on to copy the config
        // table before the site table.
        Map tableDetails = new LinkedHashMap();

        if (configID != null) {
            switch (configID) {
                case 64210:
                    tableDetails.put("WebSandBoxingConfigRel", "WEB_SANDBOXING_ID");
                    tableDetails.put("WebSandBoxingSiteRelation", "WEB_SANDBOXING_SITE_REL_ID");
                    break;
                default:
                    break;
            }
        }
        return tableDetails;
    }

    /**
     * Copies every source ConfigDataItem into the clone under the clone's CONFIG_DATA_ID, then
     * each item's payload and site rows. Nothing is copied when either data object is empty. The
     * clone must hold a ConfigData row whose CONFIG_ID equals configID.
     */
    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        Map tableDetails = getTableListDetails(configID);

        if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null) {
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID.intValue()), QueryConstants.EQUAL);
            Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
            Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");

            while (dataItemIterator.hasNext()) {
                Row configDataItemRow = (Row) dataItemIterator.next();
                if (configDataItemRow != null) {
                    Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                    List columns = configDataItemRow.getColumns();
                    for (int i = 0; i < columns.size(); i++) {
                        String columnName = (String) columns.get(i);
                        // The item's own ID is skipped so the new row gets its own, and
                        // CONFIG_DATA_ID is pointed at the clone's config data.
                        if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                            columnName = columnName + "";
                        } else if (columnName.equals("CONFIG_DATA_ID")) {
                            clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
                        } else {
                            clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
                        }
                    }
                    // Both IDs are reset for each item, so one item's site rows are never matched
                    // with another item's payload ID.
                    Object clonedSandboxingID = null;
                    Object sourceSandboxingID = null;
                    cloneConfigDO.addRow(clonedConfigDataItemRow);
                    // Only this source item's config row is copied, then the site rows of that
                    // config row.
                    Iterator tableNameIterator = tableDetails.keySet().iterator();
                    while (tableNameIterator.hasNext()) {
                        String tableName = (String) tableNameIterator.next();
                        String notToBeclonedColumn = (String) tableDetails.get(tableName);
                        if (configDOFromDB.containsTable(tableName)) {
                            // The site table is filtered by sourceSandboxingID, which is still
                            // null when the item had no config row in the source.
                            Iterator payloadRowIterator = tableName.equals(TABLE_PAYLOAD) ? configDOFromDB.getRows(tableName, new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL))
                                    : configDOFromDB.getRows(tableName, new Criteria(new Column(tableName, "WEB_SANDBOXING_ID"), sourceSandboxingID, QueryConstants.EQUAL));
                            while (payloadRowIterator.hasNext()) {
                                Row payloadRow = (Row) payloadRowIterator.next();
                                if (payloadRow != null) {
                                    Row clonedPayloadRow = new Row(tableName);
                                    columns = payloadRow.getColumns();
                                    for (int i = 0; i < columns.size(); i++) {
                                        String columnName = (String) columns.get(i);
                                        if (columnName.equalsIgnoreCase("WEB_SANDBOXING_ID") && tableName.equalsIgnoreCase("WebSandBoxingConfigRel")) {
                                            // The config row's WEB_SANDBOXING_ID is not copied:
                                            // the new row's current value is kept as the clone's
                                            // ID, and the source value is kept to find the source
                                            // site rows.
                                            clonedSandboxingID = clonedPayloadRow.get(columnName);
                                            sourceSandboxingID = payloadRow.get(columnName);
                                        } else if (columnName.equals(notToBeclonedColumn)) {
                                            columnName = columnName + "";
                                        } else if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
                                            // Points the copied payload at the cloned item instead
                                            // of the source item.
                                            clonedPayloadRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get(columnName));
                                        } else if (payloadRow.get(columnName) != null) {
                                            clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                        }
                                    }
                                    // clonedSandboxingID persists across rows of later tables, so
                                    // WebSandBoxingSiteRelation rows also get the cloned config
                                    // row's WEB_SANDBOXING_ID.
                                    if (clonedSandboxingID != null) {
                                        clonedPayloadRow.set("WEB_SANDBOXING_ID", clonedSandboxingID);
                                    }
                                    cloneConfigDO.addRow(clonedPayloadRow);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds JSON from the WebSandBoxingConfigRel rows of dataObjectFromDB. Each row replaces the
     * previous result, so with several payload rows only the last one is returned. An empty data
     * object gives an empty JSON object, and any failure is logged and rethrown as SyMException
     * 1002.
     */
    @Override
    public JSONObject DOToJSONObject(DataObject dataObjectFromDB, int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            if (!dataObjectFromDB.isEmpty()) {
                ConfigRetriever.getInstance();
                String tableName = TABLE_PAYLOAD;
                if (tableName != null && !tableName.isEmpty()) {
                    Iterator iterator = dataObjectFromDB.getRows(tableName);
                    while (iterator.hasNext()) {
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();

                        for (int i = 0; i < columns.size(); i++) {
                            columnName = (String) columns.get(i);
                            columnValue = payloadRow.get(columnName);
                            // Null columns are left out of the JSON.
                            if (columnName != null && columnValue != null) {
                                temp.put(columnName, columnValue);
                                if (columnName.equalsIgnoreCase("WEB_SANDBOXING_ID")) {
                                    // payload_id is the CONFIG_DATA_ITEM_ID of the payload row
                                    // with this WEB_SANDBOXING_ID, that is, the item the payload
                                    // belongs to.
                                    temp.put("payload_id", dataObjectFromDB.getRow("WebSandBoxingConfigRel", new Criteria(new Column("WebSandBoxingConfigRel", "WEB_SANDBOXING_ID"), columnValue, QueryConstants.EQUAL)).get("CONFIG_DATA_ITEM_ID"));
                                    Iterator domains = dataObjectFromDB.getRows(TABLE_PAYLOAD_SITE, new Criteria(new Column(TABLE_PAYLOAD_SITE, "WEB_SANDBOXING_ID"), columnValue, QueryConstants.EQUAL));
                                    JSONArray siteJson = new JSONArray();
                                    // Collects the SITE_ID of every relation row of this payload.
                                    List siteList = DBUtil.getColumnValuesAsList(domains, "SITE_ID");
                                    // site type 64 marks a web domain group
                                    Iterator groupRows = dataObjectFromDB.getRows("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("Sites", "SITE_TYPE"), Integer.valueOf(64), QueryConstants.EQUAL)));
                                    List groupList = DBUtil.getColumnValuesAsList(groupRows, "SITE_ID");
                                    // Group IDs are removed so each site appears once, either as a
                                    // group or as a web domain. Example: sites 10, 11 and 12 with
                                    // 11 a group yield a group entry for 11 and domain entries for
                                    // 10 and 12.
                                    siteList.removeAll(groupList);
                                    HashMap urls = new WebDomainsUtil().getWebDomains(siteList);
                                    // Groups come first in sites; a group's name is the GROUP_NAME
                                    // of the WebDomainGroup row whose GROUP_ID equals the site ID.
                                    for (Object group : groupList) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("type", "group");
                                        jsonObject.put("name", dataObjectFromDB.getValue("WebDomainGroup", "GROUP_NAME", new Criteria(Column.getColumn("WebDomainGroup", "GROUP_ID"), (Long) group, QueryConstants.EQUAL)));
                                        jsonObject.put("id", (Long) group);
                                        siteJson.put(jsonObject);
                                    }
                                    for (Object sites : siteList) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("type", "webdomain");
                                        // getWebDomains maps each remaining site ID to a JSON
                                        // object whose url becomes the entry name.
                                        jsonObject.put("name", ((JSONObject) urls.get((Long) sites)).getString("url"));
                                        jsonObject.put("id", (Long) sites);
                                        siteJson.put(jsonObject);
                                    }
                                    temp.put("sites", siteJson);
                                }
                            }
                        }
                        response = temp;
                    }
                }
            }
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
        return response;
    }
}
