/*
 * Turns submitted rules-configuration forms into DataObject rows, reads those rows back as
 * settings JSON, and copies them into a cloned configuration. dynaFormToDO handles each form in
 * turn. It checks site ids when URLS is present, then either merges the stored configurations for
 * an existing item or adds a new ConfigDataItem row. It then hands the form and the DataObject to
 * JavaRulesManagerHandler and takes back the DataObject the handler leaves in the form.
 * DOToJSONObject sends a non-empty DataObject to the same handler to read settings. cloneConfigDO
 * copies the JRMCollection row, each ConfigDataItem row and the dependent rows of the tables from
 * getTables, re-pointing keys to the cloned ids.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JRMFormBean extends BMPDefaultFormBean {
    /**
     * Maps each dependent table to the column whose value is matched against a source item's
     * CONFIG_DATA_ITEM_ID; cloneConfigDO uses the same column both to find an item's rows and to
     * rewrite them to the cloned item's id.
     */
    public Map getTables() {
        HashMap tables = new HashMap();
        tables.put("JRMConfigDataItems","JRM_CONFIG_DATA_ITEM_ID");
        tables.put("JRMForGroupDomains", "JRM_COLLECTION_ID");
        tables.put("JRMForUrlDomains", "JRM_COLLECTION_ID");
        return tables;
    }
    
    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        // The form index k also becomes EXECUTION_ORDER for new items, so the third form in the
        // array gets order 2.
        int formCount = dynaActionForm.length;
        try {
            for(int k=0;k<formCount;k++){
                JSONObject dynaForm = dynaActionForm[k];
                BSPProfileFacade profileFacade = new BSPProfileFacade();
                if((dynaForm.optJSONArray("URLS") != null)  ) {
                    // Only the first URLS entry's WEBDOMAIN_IDS are checked; an empty URLS array
                    // makes getJSONObject(0) throw, which the general catch below wraps as error
                    // 1002.
                    JSONArray site = dynaForm.getJSONArray("URLS").getJSONObject(0).getJSONArray("WEBDOMAIN_IDS");
                    profileFacade.validateSiteId(site);
                }

                // optLong gives 0 when the key is missing, so a form without an id takes the
                // new-item branch.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                // The DataObject must already hold a ConfigData row; its CONFIG_DATA_ID becomes
                // the parent key of any new item.
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;

                // A positive id marks an existing item, so every stored configuration of the
                // collection is merged in and the handler sees the saved rows alongside the form.
                if ((configDataItemID != null) && (configDataItemID > 0)) {
                    /* merge the stored configurations with passed DO */

                    List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long) dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID"));
                    Iterator<DataObject> DOIterator=  DOList.iterator();
                    while (DOIterator.hasNext()){
                        dataObject.merge(DOIterator.next());
                    }
                } 
                else {

                    // A new item's CONFIG_DATA_ITEM_ID is read back after addRow as a
                    // UniqueValueHolder placeholder and copied into both forms, so later steps can
                    // refer to the not-yet-saved id.
                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
					dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);
                    multipleConfigForm.put("CONFIG_DATA_ITEM_ID", (UniqueValueHolder) dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                }


                // is_added is true only while the ConfigData id is still a placeholder, that is,
                // while the whole configuration is unsaved.
                if (configDataID instanceof UniqueValueHolder) {
                    isAdded = true;
                }

                dynaForm.put("data_object", dataObject);
                dynaForm.put("is_added", isAdded);
                JavaRulesManagerHandler.getInstance().addJavaRulesManagerPayload(dynaForm);

                // The handler may replace the DataObject inside the form; reading it back makes
                // the next form build on the updated object.
                dataObject = (DataObject) dynaForm.get("data_object");
                
            }
        } catch (APIException exp) {
            // API errors pass through unchanged; any other failure is logged and wrapped with code
            // 1002 around it.
            throw exp;
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }

    @Override
    public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            // An empty DataObject skips the handler and yields an empty JSON object.
            if(!dataObject.isEmpty() ) {
                JSONObject json = new JSONObject();
                json.put("data_object", dataObject);
                response = JavaRulesManagerHandler.getInstance().getJavaSettings(json);
            }
        } catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
        return response;
    }
    
    @Override
    public void cloneConfigDO(Integer configID,DataObject configDOFromDB, DataObject cloneConfigDO ) throws DataAccessException {
        // Nothing is cloned if either DataObject is empty; the clone must already hold a
        // ConfigData row for configID, whose CONFIG_DATA_ID becomes the parent key of every copied
        // row.
        if(!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty()){
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),new Integer(configID) ,QueryConstants.EQUAL);
            Object clonedConfigDataID=cloneConfigDO.getValue("ConfigData","CONFIG_DATA_ID",criteria);
            Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
            // One JRMCollection row is written per clone, keyed by the cloned config data id and
            // carrying the BLOCK_MESSAGE of the source's first JRMCollection row.
            Row jrmCollection = new Row("JRMCollection");
            jrmCollection.set("JRM_COLLECTION_ID", clonedConfigDataID);
            jrmCollection.set("BLOCK_MESSAGE", configDOFromDB.getFirstValue("JRMCollection", "BLOCK_MESSAGE"));
            cloneConfigDO.addRow(jrmCollection);
            while(dataItemIterator.hasNext()){
                Row configDataItemRow = (Row)dataItemIterator.next();
                if(configDataItemRow!=null){
                    Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                    List columns = configDataItemRow.getColumns();
                    for(int i=0;i<columns.size();i++){
                        String columnName = (String)columns.get(i);
                        // The item id is not copied, so the cloned row gets an id of its own,
                        // which the dependent rows below then point to.
                        if(columnName.equals("CONFIG_DATA_ITEM_ID")){
                            columnName = columnName + "";
                        }else if(columnName.equals("CONFIG_DATA_ID")){
                            clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
                        }else{
                           clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
                        }
                    }
                    cloneConfigDO.addRow(clonedConfigDataItemRow);
                    
                    Map tables = this.getTables();
                    Iterator tableNameIterator = tables.keySet().iterator();
                    while(tableNameIterator.hasNext()){
                        String tableName = (String)tableNameIterator.next();
                        String notToBeclonedColumn = (String)tables.get(tableName);
                        // Selects the dependent rows of this item: for example, JRMForUrlDomains
                        // rows whose JRM_COLLECTION_ID equals the source item id 7.
                        Criteria configDataItemInTable = new Criteria(new Column(tableName, (String)tables.get(tableName)), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);
                        if(configDOFromDB.containsTable(tableName)){
                            Iterator payloadRowIterator = configDOFromDB.getRows(tableName, configDataItemInTable);
                            while(payloadRowIterator.hasNext()){
                                Row payloadRow = (Row)payloadRowIterator.next();
                                if(payloadRow!=null){
                                    Row clonedPayloadRow = new Row(tableName);
                                    columns = payloadRow.getColumns();
                                    for(int i=0;i<columns.size();i++){
                                        String columnName = (String)columns.get(i);
                                        if(columnName.equals(notToBeclonedColumn)){
                                            clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                        }else {
                                            // Columns whose names contain these ids are left out
                                            // so cloned rows get fresh keys; null values are also
                                            // not set.
                                            if(!columnName.contains("JRM_URL_ID") && !columnName.contains("JRM_GROUP_ID")&& !columnName.contains("JRM_CERT_ID")){
                                                if(payloadRow.get(columnName) !=null ) {
                                                    clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                                }
                                                
                                            }
                                        }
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
}
