/*
 * Turns browser router profile forms into persistence rows, reads those rows back as JSON for
 * editing, and copies them when a profile is cloned. dynaFormToDO validates each form's sites,
 * then either merges the collection's existing configurations or adds a new ConfigDataItem row,
 * and passes the form and the shared DataObject to BrowserRouterHandler to build the payload.
 * DOToJSONObject asks the same handler for the stored settings. cloneConfigDO copies the
 * ConfigDataItem, Router and list-table rows onto the clone, relinking each copy to the new item
 * id. getTables decides which list tables are copied and which of their columns is relinked.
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
import com.me.bmp.server.browserrouter.BrowserRouterHandler;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserRouterFormBean extends BMPDefaultFormBean{

	/**
	 * Maps each list table to the column that points at its owning router item; cloneConfigDO
	 * overwrites that column with the cloned item id, and HashMap gives no fixed order for the
	 * tables.
	 */
	public Map getTables()
	{
		HashMap tables = new HashMap();
		tables.put("RouterUrlDomainDetails", "ROUTER_ID");
		tables.put("RouterGroupDomainDetails", "ROUTER_ID");
		tables.put("RouterGlobalSettings", "ROUTER_ID");
		return tables;
	}
	
	@Override
	public void dynaFormToDO(JSONObject multipleConfigForm,JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
		int formCount  = dynaActionForm.length;
		try{
			// The loop index k becomes EXECUTION_ORDER for new item rows, so the first form gets
			// 0, the second 1, and so on.
			for(int k=0; k<formCount; k++){
				JSONObject dynaForm = dynaActionForm[k];			

				// For validating the Site.
				BSPProfileFacade profileFacade = new BSPProfileFacade();
				// Only the first URLS entry's WEBDOMAIN_IDS are checked; a missing key throws a
				// JSONException, which the generic catch wraps as SyMException 1002.
				JSONArray site	=	dynaForm.getJSONArray("URLS").getJSONObject(0).getJSONArray("WEBDOMAIN_IDS");
				profileFacade.validateSiteId(site);
				
				// Existing item: merge the collection's configurations; otherwise add a new ConfigDataItem row.
				Long configDataItemID	= dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				Row configData			= dataObject.getRow("ConfigData");	
				Object configDataID	= configData.get("CONFIG_DATA_ID");
				boolean isAdded			= false;				
				// optLong yields 0 when the key is absent or not numeric, so such forms take the
				// new-row branch.
				if(configDataItemID!=null && configDataItemID>0L){
					// The collection is found through the CfgDataToCollection row, and every
					// configuration it holds is merged into this DataObject.
					List<DataObject> DOList	= BMPConfigUtil.getConfigurations((Long)dataObject.getFirstValue("CfgDataToCollection","COLLECTION_ID"));
					Iterator<DataObject> DOIterator = DOList.iterator();
					while(DOIterator.hasNext()){
						dataObject.merge(DOIterator.next());
					}
				}else{
					Row dataItemRow	= new Row("ConfigDataItem");
					dataItemRow.set("CONFIG_DATA_ID", configDataID);
					dataItemRow.set("EXECUTION_ORDER", k);
					dataObject.addRow(dataItemRow);
					// The new row's CONFIG_DATA_ITEM_ID is a generated placeholder: the outer form
					// gets its resolved value, while dynaForm keeps the holder itself; with
					// several new forms the outer value ends as the last one's.
					multipleConfigForm.put("CONFIG_DATA_ITEM_ID", ((UniqueValueHolder)dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue());
					dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
				}			
				// isAdded is true only when the ConfigData row itself is new, shown by its id
				// still being a generated placeholder.
				if(configDataID instanceof UniqueValueHolder) {
					isAdded = true;
				}

				dynaForm.put("data_object", dataObject);
				dynaForm.put("is_added", isAdded);	
				BrowserRouterHandler.getInstance().addBrowserRouterPayload(dynaForm);
			}
		}catch(APIException exp) {
			throw exp; 
		}catch(Exception exp){
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,"Exception in creating payload",exp);
			throw new SyMException(1002,exp);
		}		
	}	

	
	/*
	 * To get JSON Response for editing the Profile. 
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject,int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			// An empty DataObject yields an empty JSON object.
			if(!dataObject.isEmpty()){					
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				response	= 	BrowserRouterHandler.getInstance().getRouterSettings(json);
				// Router rows are keyed by the item id (see cloneConfigDO), so ROUTER_ID is
				// reported as CONFIG_DATA_ITEM_ID.
				if(dataObject.containsTable("Router")){
					response.put("CONFIG_DATA_ITEM_ID", dataObject.getFirstValue("Router", "ROUTER_ID"));					
				}else{
					Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO," -- Browser Router Profile created without Payload -- ");
				}				
			}		
		}catch(Exception exp){
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,"Exception in creating payload",exp);
			throw new SyMException(1002,exp);
		}
		return response;
	}
	
	
	/*
	 * To Clone the Browser Router Profile
	 */
	@Override
	public void cloneConfigDO(Integer configID,DataObject configDOFromDB,DataObject cloneConfigDO) throws DataAccessException {

		// If either DataObject is empty, nothing is copied.
		if(configDOFromDB.isEmpty() || cloneConfigDO.isEmpty()){
			return;
		}
		// Finds the clone's ConfigData row for configID, whose CONFIG_DATA_ID each copied item
		// must reference.
		Criteria criteria			= new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer(configID),QueryConstants.EQUAL);
		Object clonedConfigDataID	= cloneConfigDO.getValue("ConfigData","CONFIG_DATA_ID",criteria);

		Iterator dataItemIterator	= configDOFromDB.getRows("ConfigDataItem");

		while(dataItemIterator.hasNext()){
			Row configDataItemRow = (Row)dataItemIterator.next();

			if(configDataItemRow!=null){
				Row clonedConfigDataItemRow	= new Row("ConfigDataItem");
				List columns				= configDataItemRow.getColumns();

				for(int i=0;i<columns.size();i++){
					String columnName = (String)columns.get(i);

					// CONFIG_DATA_ITEM_ID is left unset so the copied row gets its own generated
					// id.
					if(columnName.equals("CONFIG_DATA_ITEM_ID")){
						columnName = columnName+"";
					}else if(columnName.equals("CONFIG_DATA_ID")){
						clonedConfigDataItemRow.set(columnName,clonedConfigDataID);
					}else{
						clonedConfigDataItemRow.set(columnName,configDataItemRow.get(columnName));
					}
				}
				cloneConfigDO.addRow(clonedConfigDataItemRow);
				Row routerRow	= new Row("Router");
				// The Router row shares the cloned item's id, which keeps the one-to-one link with
				// ConfigDataItem.
				routerRow.set("ROUTER_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));

				// insert Router Properties.
				try{
					// OPEN_IN and BROWSER_MODE are read from the database by the source item id
					// rather than from configDOFromDB; any failure aborts the clone as a
					// DataAccessException.
					Object openIn		= DBUtil.getValueFromDB("Router", "ROUTER_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"), "OPEN_IN");
					Object browserMode	= DBUtil.getValueFromDB("Router", "ROUTER_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"), "BROWSER_MODE");
					routerRow.set("OPEN_IN", openIn);
					routerRow.set("BROWSER_MODE", browserMode);
				}catch(Exception ex){
					Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE," *** Exception while cloning Browser Router Profile ***",ex);
					throw new DataAccessException(ex);
				}
				cloneConfigDO.addRow(routerRow);

				// insert the List set (URL domains, group domains, Global Settings).
				Map tables				= this.getTables();
				Iterator tableNameIterator		= tables.keySet().iterator();

				while(tableNameIterator.hasNext()){
					String tableName 				= (String)tableNameIterator.next();
					String notToBeclonedColumn		= (String)tables.get(tableName);

					if(configDOFromDB.containsTable(tableName)){
						// Selects only the rows of this table that belong to the source item being
						// copied.
						Criteria configDataItemInTable	= new Criteria(new Column(tableName,(String)tables.get(tableName)),configDataItemRow.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL);
						Iterator payloadRowIterator			= configDOFromDB.getRows(tableName,configDataItemInTable);

						while(payloadRowIterator.hasNext()){
							Row payloadRow			= (Row)payloadRowIterator.next();

							if(payloadRow!=null){
								Row clonedPayloadRow = new Row(tableName);
								columns	= payloadRow.getColumns();

								for(int i=0;i<columns.size();i++){
									String columnName = (String)columns.get(i);
									// The linking column is rewritten to point at the cloned item.
									if(columnName.equals(notToBeclonedColumn)){
										clonedPayloadRow.set(columnName,clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
									}else if(columnName.contains("DETAIL_ID") || columnName.equals("ROUTER_GLOBAL_SETTING_ID")){
										continue;
									}else if(payloadRow.get(columnName) != null){ 
										clonedPayloadRow.set(columnName,payloadRow.get(columnName));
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
