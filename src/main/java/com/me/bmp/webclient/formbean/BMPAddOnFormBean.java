/*
 * Converts add-on form JSON into persistence rows, reads them back as JSON, and clones add-on
 * configuration rows into a second data object. dynaFormToDO either merges the collection's
 * existing configurations or adds a new ConfigDataItem row, then passes each form, along with the
 * shared DataObject and an added flag, to AddOnManagementHandler. DOToJSONObject delegates to the
 * handler's getAddOnSettings. cloneConfigDO copies each source ConfigDataItem and the rows tied to
 * it in every table from getTables. The table map names the key column that is regenerated or
 * remapped rather than copied.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.addonmanagement.AddOnManagementHandler;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPAddOnFormBean extends BMPDefaultFormBean
{
    /**
     * Maps each add-on table to the column that cloneConfigDO must not copy from the source row.
     * Being a HashMap, the tables are visited in no fixed order.
     */
    public Map getTables()
    {
        HashMap tables = new HashMap();
        tables.put("AddOnManagement", "ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID");
        tables.put("ConfiguredAddOnPermissions", "ADD_ON_PERMISSION_ID");
        tables.put("AddOnManagementIEPolicies", "ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementChromePolicies", "ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementFirefoxPolicies", "ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnConfigDataItemRel", "ADD_ON_CONF_REL_ID");
        tables.put("NativeMessagingConfigRel", "CONFIG_DATA_ITEM_ID");
        tables.put("NativeMessagingIdRel", "CONFIG_DATA_ITEM_ID");
        tables.put("AddOnManagementPinnedBinaries", "ADD_ON_MANAGEMENT_ID");
        return tables;
    }
    
    
    @Override
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException {
        // Forms are handled in array order, and the index k becomes EXECUTION_ORDER for any item
        // created here.
        int formCount = dynaActionForm.length;
        try {
        	for (int k = 0; k < formCount; ++k) {
                final JSONObject dynaForm = dynaActionForm[k]; 
                // optLong returns 0 when the key is absent or not a number, so a form without an
                // item id takes the else branch and gets a new ConfigDataItem row.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                // Every form shares the first ConfigData row of the data object, so all items
                // created here hang off the same CONFIG_DATA_ID.
                final Row configData = dataObject.getRow("ConfigData");
                final Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                if(configDataItemID!=null && configDataItemID>0){
                	// For an existing item, all configurations stored for the collection in the
                	// first CfgDataToCollection row are merged in, so the handler sees the rows
                	// already saved.
                	List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long)dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID"));
                	Iterator<DataObject> DOIterator = DOList.iterator();
                	while(DOIterator.hasNext()){
                		dataObject.merge(DOIterator.next());
                	}
                }
                else{
                	// The new item row's CONFIG_DATA_ITEM_ID is generated and held as a
                	// UniqueValueHolder until the data object is persisted.
                	Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);
                    // multipleConfigForm gets the holder's current value, while dynaForm gets the
                    // holder itself, so rows the handler adds can reference the pending id. With
                    // several new forms, the value put last wins.
                    multipleConfigForm.put("CONFIG_DATA_ITEM_ID" ,((UniqueValueHolder)dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue() );
                    dynaForm.put("CONFIG_DATA_ITEM_ID",dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                }                
                // The flag depends on whether the shared ConfigData id is still a pending
                // UniqueValueHolder, not on whether this item was just created.
                if (configDataID instanceof UniqueValueHolder) {
                    isAdded = true;
                }
                dynaForm.put("data_object", dataObject);
                dynaForm.put("is_added", isAdded);
                final AddOnManagementHandler addOnManagementHandler =new AddOnManagementHandler();
                addOnManagementHandler.addManageAddOnPayload(dynaForm);
            }
        }
        catch (APIException exp) {
            throw exp;
        }
        catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }
    
    @Override
    public JSONObject DOToJSONObject(final DataObject dataObject, final int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            // An empty data object yields an empty JSON object without calling the handler.
            if (!dataObject.isEmpty()) {
            	JSONObject json = new JSONObject();
            	json.put("data_object", dataObject);
                AddOnManagementHandler addOnManagementHandler =new AddOnManagementHandler();
                response=addOnManagementHandler.getAddOnSettings(json);
                // The CONFIG_DATA_ITEM_ID of the first AddOnConfigDataItemRel row is added to the
                // handler's result, replacing any value under that key.
                response.put("CONFIG_DATA_ITEM_ID",dataObject.getFirstValue("AddOnConfigDataItemRel","CONFIG_DATA_ITEM_ID"));
            }
        }
        catch (Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
        return response;
    }	    
    
    @Override
    public void cloneConfigDO(final Integer configID, final DataObject configDOFromDB, final DataObject cloneConfigDO) throws DataAccessException {
        // Nothing is cloned unless both the source and the target data objects hold rows.
        if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty()) {
            // Picks the clone's ConfigData row for this config id.
            final Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID), QueryConstants.EQUAL);
            final Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
           
            // For each source item, a new ConfigDataItem row copies every column except its id,
            // with CONFIG_DATA_ID pointed at the clone's ConfigData row.
            Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
            while (dataItemIterator.hasNext()) {
                final Row configDataItemRow = (Row) dataItemIterator.next();
                if (configDataItemRow != null) {	
                	final Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                	List columns = configDataItemRow.getColumns();
            		for (int i=0; i < columns.size(); i++) {
            			String columnName = (String) columns.get(i);
            			// the cloned row keeps its own generated CONFIG_DATA_ITEM_ID
            			if(columnName.equals("CONFIG_DATA_ITEM_ID")) {
            				columnName=columnName+"";
                			}
            			else if(columnName.equals("CONFIG_DATA_ID")) {
            				clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
            			}
            			else {
            				clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
            			}
            		}
            		// Every cloned payload row of this item takes this fresh row's
            		// ADD_ON_MANAGEMENT_ID in place of the source add-on id, so one new add-on id
            		// is shared per cloned item.
            		final Row addOnRow = new Row("AddOnManagement");
                	cloneConfigDO.addRow(clonedConfigDataItemRow);
                	Map tables = getTables();
                	Iterator tableNameIterator = tables.keySet().iterator();
                	while (tableNameIterator.hasNext()) {
                		String tableName = (String)tableNameIterator.next();
                		// This column is either remapped to the new add-on or item id or left
                		// unset so a new value can be generated.
                		String notToBeclonedColumn = (String)tables.get(tableName);
                		// Tables that the source data object does not contain are skipped.
                		if(configDOFromDB.containsTable(tableName)) {
                			Criteria configDataItemInTable = null;
                			Iterator payloadRowIterator = null;
                			// native messaging tables are keyed by the config data item, the rest by the add-on
	                		if(tableName.equalsIgnoreCase("NativeMessagingConfigRel") || tableName.equalsIgnoreCase("NativeMessagingIdRel"))
	                			{
		                			// Native messaging rows are selected by the id of the source item.
		                			configDataItemInTable = new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"),configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);						
		                			payloadRowIterator = configDOFromDB.getRows(tableName, configDataItemInTable);
	                			}
	                		else 
	                			{
	                				// All other tables are selected by the id of the AddOnManagement
	                				// row that the source item's AddOnConfigDataItemRel row links to.
	                				configDataItemInTable = new Criteria(new Column(tableName, "ADD_ON_MANAGEMENT_ID"),configDOFromDB.getValue("AddOnConfigDataItemRel", "ADD_ON_MANAGEMENT_ID", new Criteria(new Column("AddOnConfigDataItemRel", "CONFIG_DATA_ITEM_ID"), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL)), QueryConstants.EQUAL);
	
	                			payloadRowIterator = configDOFromDB.getRows(tableName, configDataItemInTable);
	                		}
                			// Example for a ConfiguredAddOnPermissions row: ADD_ON_PERMISSION_ID
                			// matches the excluded column but is neither id name, so it stays
                			// unset. ADD_ON_MANAGEMENT_ID becomes the new add-on id, any column
                			// containing CONFIG_DATA_ITEM_ID becomes the new item id, and other
                			// columns are copied when they are non-null.
                			while(payloadRowIterator.hasNext()) {
                				final Row payloadRow = (Row) payloadRowIterator.next();
                				if (payloadRow!=null) {
                					final Row clonedPayloadRow = new Row(tableName);
                					columns = payloadRow.getColumns();
                					for (int i=0; i < columns.size(); i++) {
                						String columnName = (String) columns.get(i);
                						// Of the excluded key columns, only ADD_ON_MANAGEMENT_ID
                						// and CONFIG_DATA_ITEM_ID are remapped. Others such as
                						// ADD_ON_CONF_REL_ID are left unset.
                						if(columnName.equals(notToBeclonedColumn)) {
                							if(columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID"))
                								clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
                							else if(columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID"))
                								clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        				}
                						else if(columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID")) {
                							clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
                						}
                						else if(columnName.contains("CONFIG_DATA_ITEM_ID")) {
                							clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                						}
                						else if(!columnName.contains("ADD_ON_") && payloadRow.get(columnName)!=null){
                							clonedPayloadRow.set(columnName, payloadRow.get(columnName));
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
