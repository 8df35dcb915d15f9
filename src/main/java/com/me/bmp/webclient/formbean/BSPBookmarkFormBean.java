/*
 * Saves, reads and clones bookmark profile settings held in persistence DataObjects. dynaFormToDO
 * turns each submitted form into a ConfigDataItem row, per-site rows in the table mapped from the
 * form's CONFIG_ID, and one BookmarkGlobalSettings row per ConfigData. It relies on
 * BookmarkHandler to store the bookmarks and to leave a DataObject on the form to merge.
 * DOToJSONObject passes a loaded DataObject to BookmarkHandler to build its response.
 * cloneConfigDO copies each ConfigDataItem of a stored profile into a cloned one and calls
 * cloneRetundant for every configured bookmark site, which walks nested site groups recursively
 * and uses cloneRow to copy rows with chosen columns replaced or left unset.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.bookmarkmanager.BookmarkHandler;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPBookmarkFormBean extends BMPDefaultFormBean
{

	/**
	 * Forms are processed in array order, and the index k becomes EXECUTION_ORDER for newly
	 * created items, so reordering the array changes the stored order. Every form writes into the
	 * single ConfigData row of dataObject, so all forms share its CONFIG_DATA_ID and its global
	 * settings row.
	 */
	@Override
	public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject dynaActionForm[], final DataObject dataObject)
			throws SyMException {
		int formCount = dynaActionForm.length;
		try
		{	
			for (int k = 0; k<formCount; k++){
				JSONObject dynaForm = dynaActionForm[k];
				// Forms whose CONFIG_ID has no mapped table are skipped without error.
				String tableName = (String) ConfigRetriever.getInstance().tablemapper.get(dynaForm.get("CONFIG_ID"));
				// optLong yields 0 when the key is absent, which sends the form down the new-item
				// branch below.
				Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				if(tableName!=null){
					Row configData = dataObject.getRow("ConfigData");
					Object configDataID = configData.get("CONFIG_DATA_ID");
					boolean isAdded = false;
					Row payloadRow = null;
					Row dataItemRow = null;
					// An existing item is edited by first deleting its BookmarkDetails and
					// BookmarkConfigurations rows directly through DataAccess, not through
					// dataObject, so these deletes run before any replacement rows below are
					// built.
					if(configDataItemID != null && configDataItemID > 0){
						// The item row must already be in dataObject, since it is looked up by the
						// id taken from the form.
						dataItemRow = dataObject.getRow("ConfigDataItem", new Criteria(new Column("ConfigDataItem","CONFIG_DATA_ITEM_ID"),configDataItemID,QueryConstants.EQUAL));
						DeleteQuery dq =new DeleteQueryImpl("BookmarkDetails");
						dq.setCriteria(new Criteria (new Column ("BookmarkDetails","CONFIG_DATA_ITEM_ID"),dataItemRow.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL));
						DataAccess .delete(dq);
						dq =new DeleteQueryImpl("BookmarkConfigurations");
						dq.setCriteria(new Criteria (new Column ("BookmarkConfigurations","CONFIG_DATA_ITEM_ID"),dataItemRow.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL));
						DataAccess .delete(dq);
					}else{
						// A new item is attached to the profile's ConfigData row and ordered by
						// the form's position, so the third form gets EXECUTION_ORDER 2.
						dataItemRow = new Row("ConfigDataItem");
						dataItemRow.set("CONFIG_DATA_ID", configDataID);
						dataItemRow.set("EXECUTION_ORDER", k);
						dataObject.addRow(dataItemRow);
						isAdded = true;
					}
					// The item id, whether existing or read from the newly added row, is handed to
					// BookmarkHandler so the rows it builds reference this item.
					dynaForm.put("config_data_item_id", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
						new BookmarkHandler().addManagedBookmarksInRepo(dynaForm);
						// After the handler call, the form's data_object entry is read back and
						// merged into the shared dataObject.
						dataObject.merge((DataObject) dynaForm.get("data_object"));
						JSONArray bookmarkids = dynaForm.getJSONArray("bookmark_ids");
						dynaForm.put("_IS_CONF_ADDED", isAdded);
						// Duplicates in bookmark_ids are collapsed before the site types are
						// updated, but the loop below still adds one mapped-table row per array
						// entry, duplicates included.
						HashSet siteList = new HashSet();
						siteList.addAll(JSONUtil.getInstance().convertJSONArrayTOList(bookmarkids));
						new WebDomainsUtil().updateSiteType(siteList);
						for (int j=0;j<bookmarkids.length();j++)
						{
							payloadRow = new Row(tableName);
							payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
							payloadRow.set("SITE_ID", bookmarkids.get(j));
							dataObject.addRow(payloadRow);
						}
						// Global settings are kept once per CONFIG_DATA_ID. The first form adds
						// the row and later forms overwrite BOOKMARK_BAR_ENABLED on it, so the
						// last form's value is what remains.
						Row bookmarkSetting = dataObject.getRow("BookmarkGlobalSettings" ,new Criteria(Column.getColumn("BookmarkGlobalSettings", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL));
						if(bookmarkSetting==null)
						{
							payloadRow = new Row("BookmarkGlobalSettings");		
							payloadRow.set("CONFIG_DATA_ID", configDataID);
							// getInt throws if BOOKMARK_BAR_ENABLED is missing or not numeric, and
							// that failure surfaces through the catch below.
							payloadRow.set("BOOKMARK_BAR_ENABLED", dynaForm.getInt("BOOKMARK_BAR_ENABLED"));
							dataObject.addRow(payloadRow);
						}
						else{							
							bookmarkSetting.set("BOOKMARK_BAR_ENABLED", dynaForm.getInt("BOOKMARK_BAR_ENABLED"));
							dataObject.updateRow(bookmarkSetting);
						}
				}
			}
		}catch(final Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,
					"Exception in creating payload", exp);
			// Any failure, including the deletes already run, surfaces as error code 1002 with the
			// caught exception as its cause.
			throw new SyMException(1002, exp);
		}
	}

	/**
	 * Returns an empty JSONObject for an empty DataObject. Otherwise the whole result comes from
	 * BookmarkHandler.getBookmarkSettings, which receives the DataObject under the data_object
	 * key.
	 */
	@Override
	public JSONObject DOToJSONObject(final DataObject dataObject, final int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			if(!dataObject.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("data_object",dataObject);
				response = new BookmarkHandler().getBookmarkSettings(json);
			}

		}catch(final Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,
					"Exception in creating payload", exp);
			throw new SyMException(1002, exp);
		}
		return response;
	}
	/**
	 * Does nothing unless both DataObjects hold rows. configID selects the clone's ConfigData row,
	 * and every cloned row is re-pointed to that row's CONFIG_DATA_ID.
	 */
	@Override
	public void cloneConfigDO(Integer configID,DataObject configDOFromDB,final DataObject cloneConfigDO) throws DataAccessException{
		if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty())
		{

			Criteria clonedConfigDataCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),
					new Integer(configID), QueryConstants.EQUAL);
			Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", clonedConfigDataCriteria);	      
			// The settings lookup matches the clone's CONFIG_DATA_ID against the source
			// DataObject. When no row is found, a new settings row is added to the clone, carrying
			// the first BOOKMARK_BAR_ENABLED value found in the source.
			Row bookmarkSetting = configDOFromDB.getRow("BookmarkGlobalSettings" ,new Criteria(Column.getColumn("BookmarkGlobalSettings", "CONFIG_DATA_ID"), clonedConfigDataID, QueryConstants.EQUAL)); 
			if(bookmarkSetting ==null)
			{
				Row bookmarkSettingClone = new Row("BookmarkGlobalSettings");
				bookmarkSettingClone.set("CONFIG_DATA_ID",clonedConfigDataID);
				bookmarkSettingClone.set("BOOKMARK_BAR_ENABLED",configDOFromDB.getFirstValue("BookmarkGlobalSettings", "BOOKMARK_BAR_ENABLED"));
				cloneConfigDO.addRow(bookmarkSettingClone);
			}
			Iterator dataItemIterator =  configDOFromDB.getRows("ConfigDataItem");
			while(dataItemIterator.hasNext()){
				Row configDataItemRow = (Row)dataItemIterator.next();
				if(configDataItemRow!=null){
					Row clonedConfigDataItemRow =  new Row("ConfigDataItem");
					List columns = configDataItemRow.getColumns();	
					// Every column is copied except CONFIG_DATA_ITEM_ID, which stays unset on the
					// copy, and CONFIG_DATA_ID, which is pointed at the clone's ConfigData.
					for(int i=0;i<columns.size();i++){
							String columnName = (String) columns.get(i);
							if(columnName.equals("CONFIG_DATA_ITEM_ID")){
								columnName = columnName + "";
							}
							else if(columnName.equals("CONFIG_DATA_ID")){
								clonedConfigDataItemRow.set(columnName,clonedConfigDataID); 
							}
							else {
								clonedConfigDataItemRow.set(columnName,configDataItemRow.get(columnName)); 
							}
					}
				cloneConfigDO.addRow(clonedConfigDataItemRow);
				// Only the sites listed in this item's BookmarkConfigurations rows are cloned from
				// here; sites reached through groups are handled inside cloneRetundant.
				Iterator folderToBeClonedItr = configDOFromDB.getRows("BookmarkConfigurations", new Criteria(new Column("BookmarkConfigurations","CONFIG_DATA_ITEM_ID"),configDataItemRow.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL));
				JSONObject requestJSON = new JSONObject();
				 // One request object is reused for every site of this item. site_id is reset
				 // before each call because cloneRetundant overwrites it while recursing.
				 try {
					 requestJSON.put("config_data_item_id", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
					 requestJSON.put("config_do", configDOFromDB);
					 requestJSON.put("result_do", cloneConfigDO);
				while(folderToBeClonedItr.hasNext()){

					requestJSON.put("site_id", (Long)((Row)folderToBeClonedItr.next()).get("SITE_ID"));
					cloneRetundant(requestJSON); 

				}
	    		 } catch (JSONException e) {
    				// A JSON failure is logged and cloning continues with the next item, while
    				// DataAccessException still propagates to the caller.
    				Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,
    						"Exception in cloning payload", e);
				}
			}
			}
		}
	} 
	 // Clones the site and its bookmark rows into result_do, recursing into nested groups; returns the new SITE_ID
	 public Object cloneRetundant(JSONObject jsonObject) throws DataAccessException, JSONException{
		 // Each cloned site, whether top-level or nested, becomes a new Sites row of type 0x80 in
		 // result_do. Its SITE_ID is what the copied rows below point at and what the caller
		 // receives.
		 Row sitesRow = new Row("Sites");
		 sitesRow.set("SITE_TYPE", 0x80);
		 DataObject result = (DataObject) jsonObject.get("result_do");
		 DataObject configDo = (DataObject) jsonObject.get("config_do");
		 result.addRow(sitesRow);
		 // siteID is captured locally because recursive calls below overwrite site_id in the
		 // shared jsonObject.
		 Long siteID = jsonObject.getLong("site_id");
		 Row bookmarkdetails = configDo.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),siteID,QueryConstants.EQUAL));
		 // The copy gets the new SITE_ID and the cloned item's CONFIG_DATA_ITEM_ID. BK_UNIQUE_ID
		 // has no value here, so cloneRow leaves it unset.
		 if(bookmarkdetails!=null) {
     		JSONObject excludeOne = new JSONObject();
    	 		excludeOne.put("column_name", "SITE_ID");
    	 		excludeOne.put("column_value", sitesRow.get("SITE_ID"));
     		JSONObject excludeTwo = new JSONObject();   		
     		excludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
     		excludeTwo.put("column_value", jsonObject.get("config_data_item_id"));
     		JSONObject excludeThree = new JSONObject();
     		excludeThree.put("column_name", "BK_UNIQUE_ID");
     		JSONArray excludeArray=new JSONArray();
     		excludeArray.put(excludeOne);
     		excludeArray.put(excludeTwo);
     		excludeArray.put(excludeThree);
     		 result.addRow(cloneRow(bookmarkdetails, excludeArray));
		 }
		 // BookmarkConfigurations rows are copied with the same three column changes as
		 // BookmarkDetails.
		 Row bookmarkConfigurations= configDo.getRow("BookmarkConfigurations", new Criteria(new Column("BookmarkConfigurations","SITE_ID"),siteID,QueryConstants.EQUAL));
		 if(bookmarkConfigurations!=null) {
     	 		JSONObject excludeOne = new JSONObject();
     	 		excludeOne.put("column_name", "SITE_ID");
     	 		excludeOne.put("column_value", sitesRow.get("SITE_ID"));
     	 		JSONObject excludeTwo = new JSONObject();   		
     	 		excludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
     	 		excludeTwo.put("column_value", jsonObject.get("config_data_item_id"));
     	 		JSONObject excludeThree = new JSONObject();
     	 		excludeThree.put("column_name", "BK_UNIQUE_ID");
     	 		JSONArray excludeArray=new JSONArray();
     	 		excludeArray.put(excludeOne);
     	 		excludeArray.put(excludeTwo);
     	 		excludeArray.put(excludeThree);
     	 		result.addRow(cloneRow(bookmarkConfigurations,excludeArray));
     	 		}
		 // Members are found through source mappings whose GROUP_ID equals this site's id, so the
		 // site is treated as a group here.
		 Iterator groupMappingItr = configDo.getRows("WebDomainGroupMapping",new Criteria(new Column("WebDomainGroupMapping","GROUP_ID"),siteID,QueryConstants.EQUAL));
		 while(groupMappingItr.hasNext()){
			 Row webdomainGroupMapRow = (Row) groupMappingItr.next();
			 Long memberID = (Long) webdomainGroupMapRow.get("WEB_DOMAIN_ID");
			 Row siteTypeRow = configDo.getRow("Sites", new Criteria(new Column("Sites","SITE_ID"),memberID,QueryConstants.EQUAL));
			 int type = (int) siteTypeRow.get("SITE_TYPE");
		 	 // A member with the same SITE_TYPE this method assigns to new rows is cloned
		 	 // recursively. Web domain members keep their WEB_DOMAIN_ID and only get their mapping
		 	 // and details re-pointed. Any other type is skipped.
		 	 if( type == 0x80){
		 		 jsonObject.put("site_id", memberID);
		 		 JSONObject excludeOne = new JSONObject();
		 		 excludeOne.put("column_name", "WEB_DOMAIN_ID");
	    		 // The nested clone runs before this mapping row is built, so its returned SITE_ID
	    		 // becomes the copied WEB_DOMAIN_ID. For example, group 10 with member group 11
	    		 // yields new group A mapped to new group B.
	    		 excludeOne.put("column_value", cloneRetundant(jsonObject));
	    		 JSONObject excludeTwo = new JSONObject();
	    		 excludeTwo.put("column_name", "GROUP_ID");
	    		 excludeTwo.put("column_value", sitesRow.get("SITE_ID"));
	    		 JSONObject excludeThree = new JSONObject();
	    		 excludeThree.put("column_name", "GROUP_TO_WEB_DOMAIN");
	    		 JSONArray excludeArray=new JSONArray();
	    		 excludeArray.put(excludeOne);
	    		 excludeArray.put(excludeTwo);
	    		 excludeArray.put(excludeThree);
	    		 result.addRow(cloneRow(webdomainGroupMapRow, excludeArray));
		 	 }
		 	 else if(type == WebDomainsUtil.tldTYPE || type == WebDomainsUtil.subdomainTYPE || type == WebDomainsUtil.fullyDEFINEDURLTYPE || type == WebDomainsUtil.domainTYPE){
		 		 JSONObject excludeTwo = new JSONObject();
	    		 excludeTwo.put("column_name", "GROUP_ID");
	    		 excludeTwo.put("column_value", sitesRow.get("SITE_ID"));
	    		 JSONObject excludeThree = new JSONObject();
	    		 excludeThree.put("column_name", "GROUP_TO_WEB_DOMAIN");
	    		 JSONArray excludeArray=new JSONArray();
	    		 excludeArray.put(excludeTwo);
	    		 excludeArray.put(excludeThree);
	    		 result.addRow(cloneRow(webdomainGroupMapRow, excludeArray));	    		 
	    		 Row memberBookmarkDetails = configDo.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),memberID,QueryConstants.EQUAL));
		    	 		 if(memberBookmarkDetails!=null) {
		    	 			JSONObject memberExcludeTwo = new JSONObject();   		
		    	 			memberExcludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
		    	 			memberExcludeTwo.put("column_value", jsonObject.get("config_data_item_id"));
		    	 			JSONObject memberExcludeThree = new JSONObject();
		    	 			memberExcludeThree.put("column_name", "BK_UNIQUE_ID");
		    	 			JSONArray memberExcludeArray=new JSONArray();
		    	 			memberExcludeArray.put(memberExcludeTwo);
		    	 			memberExcludeArray.put(memberExcludeThree);
		    	 			result.addRow(cloneRow(memberBookmarkDetails, memberExcludeArray));
		    	 		 }
		 	 }
		 	 
		 }
		 return sitesRow.get("SITE_ID");
	 }
	 
	 /**
	  * Copies a row into a new row of the same table. Each excludeArray entry names a column: an
	  * entry with column_value overrides that column, and one without leaves it unset. org.json
	  * drops a key put with a null value, so a null override also leaves the column unset.
	  */
	 public Row cloneRow(Row row, JSONArray excludeArray) throws JSONException{
		 Row returnRow = new Row(row.getTableName());
		 HashMap excludeColumns = new HashMap();
		 for(int i=0;i<excludeArray.length();i++)
		 {
			 JSONObject temp = excludeArray.getJSONObject(i);
			 if(temp.has("column_value")){
				 excludeColumns.put(temp.getString("column_name"), temp.get("column_value"));
			 }
			 else{
				 // no value given: leave the column unset so it is generated
				 excludeColumns.put(temp.getString("column_name"), "auto");
			 }
		 }
		 Iterator columnItr = row.getColumns().listIterator();
		 while(columnItr.hasNext()){
			 String columnName = (String) columnItr.next();
			 // For example, entries {SITE_ID:42} and {BK_UNIQUE_ID} applied to a row with SITE_ID,
			 // NAME and BK_UNIQUE_ID give SITE_ID 42, NAME copied and BK_UNIQUE_ID unset.
			 if(excludeColumns.get(columnName) == null){
				 returnRow.set(columnName, row.get(columnName));
			 }
			 else{
				 // The sentinel is matched by reference against the same literal stored above.
				 if(excludeColumns.get(columnName) != "auto"){
					 returnRow.set(columnName, excludeColumns.get(columnName));
				 }
			 }
		 }
		 return returnRow;
	 }

}
