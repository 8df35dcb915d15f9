/*
 * Turns submitted managed-browser forms into ConfigDataItem, ManagedBrowserConfigurations and
 * ManagedBrowserDetails rows of a persistence DataObject, and turns those rows back into JSON.
 * dynaFormToDO handles the forms in array order. For each form it edits the row of an existing
 * item or creates a new item. It then copies form values column by column through the inherited
 * getTransformedFormPropertyValue. Last, it brings the item's browser links in line with the
 * submitted BROWSER_ID list. DOToJSONObject reverses the mapping and attaches each item's browsers
 * with localized display names, while cloneConfigDO leaves cloning to the parent class.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPManagedBrowserFormBean extends BMPDefaultFormBean {

    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        int formCount = dynaActionForm.length;
        try {
            for (int k = 0; k < formCount; k++) {
                JSONObject dynaForm = dynaActionForm[k];

                String tableName = "ManagedBrowserConfigurations";
                // optLong yields a primitive 0 when the key is absent, so this is never null in
                // practice; a form without CONFIG_DATA_ITEM_ID reads as 0 and takes the new-item
                // branch.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                // The data object must already hold a ConfigData row; its id becomes the parent of
                // any item created below.
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");

                boolean isAdded = false;
                Row payloadRow = null;

                if (configDataItemID != null && configDataItemID > 0L) {
                    // An existing item edits its own ManagedBrowserConfigurations row.
                    payloadRow = dataObject.getRow(tableName, new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
                } else {
                    // A new item takes the form's array position as its execution order; for
                    // example, the third form gets EXECUTION_ORDER 2.
                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);

                    dataObject.addRow(dataItemRow);

                    payloadRow = new Row(tableName);
                    // The id is read only after addRow, so the payload row links to whatever id
                    // the item row holds once it is in the data object.
                    payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    isAdded = true;
                }

                PayloadProperty payloadProperty = new PayloadProperty();

                // Records in the form whether this item was created in this call: true for a new
                // item, false for an edit.
                dynaForm.put("_IS_CONF_ADDED", isAdded);

                List columns = payloadRow.getColumns();

                // The single PayloadProperty is reused, so its name and value are overwritten for
                // every column before the transform sees them.
                for (int i = 0; i < columns.size(); i++) {
                    payloadProperty.name = (String) columns.get(i);
                    String columnName = payloadProperty.name;
                    payloadProperty.value = dynaForm.opt(columnName);

                    // Columns the form does not send are skipped, so an edited row keeps its
                    // stored value for them.
                    if ((columnName == null) || (payloadProperty.value == null)) {
                        continue;
                    } else if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                        columnName = columnName + "";
                        continue;
                    } else{
                        // The transform may rewrite payloadProperty.value in place; the column is
                        // written only when it returns true.
                        boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);

                        if (checkState) {
                            payloadRow.set(columnName, payloadProperty.value);
                        }
                    }
                }

                if (isAdded) {
                    dataObject.addRow(payloadRow);
                } else {
                    dataObject.updateRow(payloadRow);
                }

                /**
                 * Sync the ManagedBrowserDetails rows with the submitted
                 * BROWSER_ID list
                 */
                JSONArray browserIds = dynaForm.getJSONArray("BROWSER_ID");
                // getJSONArray above throws when BROWSER_ID is missing, so every form must carry
                // the list; the catch below wraps that failure in SyMException 1002.
                if (!isAdded) {
                    Criteria cr = new Criteria(
                            new Column("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID"),
                            payloadRow.get("CONFIG_DATA_ITEM_ID"),
                            QueryConstants.EQUAL)
                            .and(new Criteria(
                                            new Column("ManagedBrowserDetails", "BROWSER_ID"),
                                            JSONUtil.getInstance().convertJSONArrayTOList(browserIds).toArray(),
                                            QueryConstants.NOT_IN));

                    // Deletes straight from the database rather than from the data object, for
                    // stored links not in the submission; for example, with stored browsers 1, 2,
                    // 3 and a submission of 2, 4, rows 1 and 3 are removed here and 4 is added by
                    // the loop below.
                    DataAccess.delete("ManagedBrowserDetails", cr);
                }

                for (int i = 0; i < browserIds.length(); i++) {
                    // A browser already present in the data object under this item is not added
                    // again.
                    Row browserDetailsRow = dataObject.getRow("ManagedBrowserDetails",
                            new Criteria(
                                    new Column("ManagedBrowserDetails", "BROWSER_ID"),
                                    browserIds.getLong(i),
                                    QueryConstants.EQUAL).and(new Criteria(
                                    new Column("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID"),
                                    payloadRow.get("CONFIG_DATA_ITEM_ID"),
                                    QueryConstants.EQUAL)));
                    if (browserDetailsRow == null) {
                        browserDetailsRow = new Row("ManagedBrowserDetails");
                        browserDetailsRow.set("CONFIG_DATA_ITEM_ID", payloadRow.get("CONFIG_DATA_ITEM_ID"));
                        browserDetailsRow.set("BROWSER_ID", browserIds.getLong(i));
                        dataObject.addRow(browserDetailsRow);
                    }
                }
            }
        } catch (APIException exp) {
            // APIException is passed on unchanged so its own code reaches the caller; any other
            // failure is logged and wrapped as SyMException 1002.
            throw exp;
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }

    @Override
    public Map getTableListDetails(Integer configID) {
        // Maps each table to its CONFIG_DATA_ITEM_ID column for config 64960; a null or any other
        // id yields an empty map.
        Map tableDetails = new HashMap();
        if (configID != null) {
            switch (configID) {
                case 64960:
                    tableDetails.put("ManagedBrowserConfigurations", "CONFIG_DATA_ITEM_ID");
                    tableDetails.put("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID");
                    break;
                default:
                    break;
            }
        }
        return tableDetails;
    }

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        super.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
    }

    @Override
    public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
        // Stays an empty object when the data object is empty or has no
        // ManagedBrowserConfigurations rows.
        JSONObject response = new JSONObject();
        try {
            if (!dataObject.isEmpty()) {
                String tableName = "ManagedBrowserConfigurations";
                if ((tableName != null) && (!tableName.isEmpty())) {
                    Iterator iterator = dataObject.getRows(tableName);
                    while (iterator.hasNext()) {
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();
                        for (int i = 0; i < columns.size(); i++) {
                            columnName = (String) columns.get(i);
                            columnValue = payloadRow.get(columnName);

                            // Null column values are left out of the JSON instead of being written
                            // as nulls.
                            if ((columnName == null) || (columnValue == null)) {
                                continue;
                            }
                            temp.put(columnName, columnValue);
                            if(columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")){
                                // Browsers are attached when the item id column is reached, using
                                // that id to pick this item's ManagedBrowserDetails rows.
                                Iterator browsers = dataObject.getRows(
                                        "ManagedBrowserDetails",
                                        new Criteria(
                                                new Column("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID"),
                                                columnValue,
                                                QueryConstants.EQUAL));
                                JSONArray json = new JSONArray();
                                while (browsers.hasNext()) {
                                    JSONObject jsonObject = new JSONObject();
                                    Row browserDetails = (Row) browsers.next();
                                    Long browserId = (Long) browserDetails.get("BROWSER_ID");
                                    // Each browser's display name is looked up in the Browsers
                                    // table and used as an I18N key; the concatenation turns a
                                    // missing name into the key "null".
                                    Object name = DBUtil.getValueFromDB("Browsers", "BROWSER_ID", browserId, "DISPLAY_NAME");
                                    name = I18N.getMsg(name + "");
                                    jsonObject.put("id", browserId);
                                    jsonObject.put("name", name);
                                    json.put(jsonObject);
                                }
                                temp.put("browsers", json);
                            }
                        }
                        // Each row replaces the response, so with two configuration rows only the
                        // second one's JSON is returned.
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
