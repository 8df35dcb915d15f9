/*
 * Turns extension distribution profile forms into persistence rows and reads them back as JSON for
 * editing. dynaFormToDO either merges the collection's existing configurations or adds a new
 * ConfigDataItem row for each form, then passes the form with the shared DataObject to a new
 * ExtensionDistributionHandler, which adds or updates the payload. DOToJSONObject gets the payload
 * details from the handler and adds the item id taken from ExtensionDistributionConfigRel.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExtensionDistributionFormBean extends BMPDefaultFormBean{
	
	
	@Override
	public void dynaFormToDO(JSONObject multipleConfigForm,JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
		int formCount  = dynaActionForm.length;
		try{
			for(int k=0; k<formCount; k++){
				JSONObject dynaForm = dynaActionForm[k];		

				// Existing item: merge the collection's configurations; otherwise add a new ConfigDataItem row.
				Long configDataItemID	= dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				Row configData	= dataObject.getRow("ConfigData");	
				Object configDataID	= configData.get("CONFIG_DATA_ID");
				boolean isAdded	= false;
				if(configDataItemID!=null && configDataItemID>0L){
					List<DataObject> DOList	= BMPConfigUtil.getConfigurations((Long)dataObject.getFirstValue("CfgDataToCollection","COLLECTION_ID"));
					Iterator<DataObject> DOIterator = DOList.iterator();
					while(DOIterator.hasNext()){
						dataObject.merge(DOIterator.next());
					}
				}else{
					Row dataItemRow	= new Row("ConfigDataItem");

					dataItemRow.set("CONFIG_DATA_ID", configDataID);
					// The form's index in the array sets its EXECUTION_ORDER.
					dataItemRow.set("EXECUTION_ORDER", k);
					dataObject.addRow(dataItemRow);
					// The outer form receives the resolved generated id, and dynaForm keeps the
					// placeholder holder; when there are several new forms, the last one's id is
					// what remains.
					multipleConfigForm.put("CONFIG_DATA_ITEM_ID", ((UniqueValueHolder)dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue());
					dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
				}			
				// isAdded marks a ConfigData row that is itself new, detected by its placeholder
				// id.
				if(configDataID instanceof UniqueValueHolder) {
					isAdded = true;
				}
				dynaForm.put("data_object", dataObject);
				dynaForm.put("is_added", isAdded);		
				ExtensionDistributionHandler exthandler = new ExtensionDistributionHandler();
				exthandler.addOrUpdateExtensionPayload(dynaForm);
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
			// An empty DataObject gives back an empty JSON object.
			if(!dataObject.isEmpty()){					
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				ExtensionDistributionHandler exthandler = new ExtensionDistributionHandler();
				response = exthandler.getExtensionPayloadDetails(json);
				response.put("CONFIG_DATA_ITEM_ID", dataObject.getFirstValue("ExtensionDistributionConfigRel", "CONFIG_DATA_ITEM_ID"));
			}		
		}catch(Exception exp){
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,"Exception in creating payload",exp);
			throw new SyMException(1002,exp);
		}
		return response;
	}
}
