/*
 * Specializes the default form bean for a configuration whose settings live in
 * DefenderApplicationGaurd. The settings row is joined to ConfigDataItem by a
 * DefenderConfigDataItemRelation row, and the chosen sites are held as DefenderAppGaurdDomains
 * rows keyed by the settings ID. dynaFormToDO writes form values into the settings row, maintains
 * the relation row and syncs the site list. DOToJSONObject reads the settings back with their item
 * ID and a typed site list, and cloneConfigDO copies all three kinds of rows for config ID 64151.
 * The clone relies on getTableListDetails listing the settings table before the relation table,
 * because the relation copy uses the settings ID captured while copying settings.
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

public class BMPDefenderAppGaurdFormBean extends BMPDefaultFormBean
{

	/**
	 * For each form, this finds or creates the relation and settings rows, copies form values into
	 * the settings row, saves both rows, and then reconciles the form's SITE_ID list with the
	 * domain rows.
	 */
	@Override
	public void dynaFormToDO( final JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException
	{
		final int formCount = dynaActionForm.length;
		try {
			for( int k = 0; k < formCount; k++ ) {
				final JSONObject dynaForm = dynaActionForm[k];
				final String tableName = "DefenderConfigDataItemRelation";
				// optLong returns 0 for a missing ID, which selects the add branch.
				final Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				final Row configData = dataObject.getRow("ConfigData");
				final Object configDataID = configData.get("CONFIG_DATA_ID");

				boolean isAdded = false;
				Row payloadRow = null;
				Row settingsRow = null;
				if (configDataItemID != null && configDataItemID > 0) {
					payloadRow = dataObject.getRow(tableName, new Criteria(new Column(tableName,"CONFIG_DATA_ITEM_ID"),configDataItemID,QueryConstants.EQUAL));
					// The relation row for this item must be in the DataObject, and its settings
					// ID then selects the settings row. If it is missing, payloadRow is null and
					// the resulting exception is wrapped as SyMException 1002.
					settingsRow = dataObject.getRow("DefenderApplicationGaurd", new Criteria(new Column("DefenderApplicationGaurd","DEFENDER_APP_GAURD_ID"),payloadRow.get("DEFENDER_APP_GAURD_ID"),QueryConstants.EQUAL)); // No I18N
				}
				else {
					Row dataItemRow = new Row("ConfigDataItem");
					dataItemRow.set("CONFIG_DATA_ID", configDataID);
					dataItemRow.set("EXECUTION_ORDER", k);
					dataObject.addRow(dataItemRow);
					payloadRow = new Row(tableName);
					settingsRow = new Row("DefenderApplicationGaurd");
					payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
					// Both link values come from the new rows' own ID columns, so the relation row
					// joins the new item to the new settings row before any of them is saved.
					payloadRow.set("DEFENDER_APP_GAURD_ID", settingsRow.get("DEFENDER_APP_GAURD_ID"));
					isAdded = true;
				}
				final PayloadProperty payloadProperty = new PayloadProperty();
				dynaForm.put("_IS_CONF_ADDED", isAdded);

				// Form values go into settings columns only; the relation row holds nothing but
				// the two links.
				List columns = settingsRow.getColumns();
				for (int i = 0; i < columns.size(); i++) {
					payloadProperty.name = (String) columns.get(i);
					final String columnName = payloadProperty.name;
					payloadProperty.value = dynaForm.opt(columnName);
					if (columnName != null && payloadProperty.value != null) {
						if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
							continue;
						}
						final boolean checkState = this.getTransformedFormPropertyValue(
								multipleConfigForm, dynaForm, payloadProperty);
						if (checkState) {
							settingsRow.set(columnName, payloadProperty.value);
						}
					}
				}
				if (isAdded) {
					dataObject.addRow(payloadRow);
					dataObject.addRow(settingsRow);
				} else {
					dataObject.updateRow(payloadRow);
					dataObject.updateRow(settingsRow);
				}
				// Every form must carry SITE_ID. getJSONArray throws when it is absent or not an
				// array, which stops the loop, although rows already placed in the DataObject for
				// earlier forms remain.
				JSONArray siteIDs=dynaForm.getJSONArray("SITE_ID");
				HashSet siteList =new HashSet<Long>();
				siteList.addAll(JSONUtil.getInstance().convertLongJSONArrayTOList(siteIDs));
				// The whole site set is passed to WebDomainsUtil.updateSiteType before any domain
				// row is written.
				new WebDomainsUtil().updateSiteType(siteList);
				if(!isAdded) {
					// remove domains no longer selected in the form
					Criteria cr = new Criteria(new Column("DefenderAppGaurdDomains","DEFENDER_APP_GAURD_ID"),settingsRow.get("DEFENDER_APP_GAURD_ID"),QueryConstants.EQUAL)
							.and(new Criteria(new Column("DefenderAppGaurdDomains","SITE_ID"),JSONUtil.getInstance().convertJSONArrayTOList(siteIDs).toArray(),QueryConstants.NOT_IN)); // No I18N
					// This delete acts through DataAccess on stored rows, not on the DataObject.
					DataAccess.delete("DefenderAppGaurdDomains", cr); // No I18N
				}
				// Example: an existing settings row stored with sites 7 and 9 receives form sites
				// [7, 8]. Site 9 is deleted above, 7 is kept if the DataObject already has its
				// row, and a row for 8 is added.
				for (int i=0;i<siteIDs.length();i++)
				{
					// Only sites without a row of this settings row in the DataObject are added, so
					// repeated IDs in the form do not create duplicates.
					Row domainRow = dataObject.getRow("DefenderAppGaurdDomains",new Criteria(new Column("DefenderAppGaurdDomains","SITE_ID"),siteIDs.getLong(i),QueryConstants.EQUAL).and(new Criteria(new Column("DefenderAppGaurdDomains","DEFENDER_APP_GAURD_ID"),settingsRow.get("DEFENDER_APP_GAURD_ID"),QueryConstants.EQUAL))); // No I18N
					if(domainRow==null)
					{
						domainRow=new Row("DefenderAppGaurdDomains");
						domainRow.set("DEFENDER_APP_GAURD_ID",settingsRow.get("DEFENDER_APP_GAURD_ID")); // No I18N
						domainRow.set("SITE_ID",siteIDs.getLong(i)); // No I18N
						dataObject.addRow(domainRow);
					}
				}
			}
		}
			catch (APIException exp) {
				// APIException passes through unwrapped. Every other exception is logged with only
				// its message and wrapped with code 1002.
				throw exp;
			}
			catch (Exception exp)
			{
				Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, exp.getMessage());
				throw new SyMException(1002, exp);
			}
	}

	/**
	 * The LinkedHashMap keeps insertion order, which cloneConfigDO depends on. Any config ID other
	 * than 64151 gives an empty map, so no settings or relation rows are copied.
	 */
	@Override
	public Map getTableListDetails(Integer configID)
	{
		Map tableDetails = new LinkedHashMap<String, String>();
		if(configID != null){
			switch (configID) {
			// Settings and relation tables are both cloned, settings first; each entry names the
			// key column the clone must not copy.
			case 64151:
				tableDetails.put("DefenderApplicationGaurd", "DEFENDER_APP_GAURD_ID"); //No I18N
				tableDetails.put("DefenderConfigDataItemRelation", "DEF_CONF_REL_ID"); //No I18N
				break;
			}
		}
		return tableDetails;
	}

	@Override
	public void cloneConfigDO(Integer configID,DataObject configDOFromDB, DataObject cloneConfigDO)throws DataAccessException
	{
		// For each source ConfigDataItem, this adds a copy, copies the settings row and then the
		// relation row re-pointed at the copies, and finally copies the item's site rows. Example:
		// item 10 linked to settings 5 with sites 7 and 8 yields a new item and a new settings row
		// with ID S. It also yields a relation row joining the new item to S, plus domain rows (S,
		// 7) and (S, 8).
		Map tableDetails = this.getTableListDetails(configID);
		if(!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null ){
			/*
                 * ConfigDataItem Row clone
                 */
			Criteria criteria = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer(configID.intValue()),QueryConstants.EQUAL);
			Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData","CONFIG_DATA_ID",criteria);
			Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
			while(dataItemIterator.hasNext())
			{
				Row configDataItemRow = (Row) dataItemIterator.next();
				if(configDataItemRow!=null)
				{
					Row clonedConfigDataItemRow = new Row("ConfigDataItem");
					List columns = configDataItemRow.getColumns();
					for(int i=0;i<columns.size();i++)
					{
						String columnName = (String) columns.get(i);
						if (columnName.equals("CONFIG_DATA_ITEM_ID"))
						{
							continue;
						}
						else if(columnName.equals("CONFIG_DATA_ID"))
						{
							clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
						}
						else
						{
							clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
						}
					}
					/*
                     * Payload Table Row clone
                     */
					Object clonedSettingsID = null;
					Object sourceSettingsID = null;
					cloneConfigDO.addRow(clonedConfigDataItemRow);
					String tableName = null;
					Iterator tableNameIterator = tableDetails.keySet().iterator();
					while(tableNameIterator.hasNext())
					{
						tableName = (String) tableNameIterator.next();
						String notToBeclonedColumn= (String)tableDetails.get(tableName);
						if(configDOFromDB.containsTable(tableName))
						{
							// Only the rows of this source item: its relation row and the settings row it links to.
							Criteria itemCriteria = new Criteria(new Column("DefenderConfigDataItemRelation","CONFIG_DATA_ITEM_ID"),configDataItemRow.get("CONFIG_DATA_ITEM_ID"),QueryConstants.EQUAL); // No I18N
							// The settings table has no item column, so its row is found through
							// this item's relation row; the relation table is filtered by item
							// directly.
							Iterator payloadRowIterator = tableName.equals("DefenderApplicationGaurd") ? configDOFromDB.getRows(tableName, new Criteria(new Column(tableName,"DEFENDER_APP_GAURD_ID"),configDOFromDB.getValue("DefenderConfigDataItemRelation","DEFENDER_APP_GAURD_ID",itemCriteria),QueryConstants.EQUAL)) : configDOFromDB.getRows(tableName, itemCriteria); // No I18N
							while(payloadRowIterator.hasNext())
							{
								Row payloadRow = (Row) payloadRowIterator.next();
								if(payloadRow!=null)
								{
									Row clonedPayloadRow = new Row(tableName);
									columns = payloadRow.getColumns();
									for(int i=0;i<columns.size();i++)
									{
										String columnName = (String) columns.get(i);
										if (columnName.equalsIgnoreCase("DEFENDER_APP_GAURD_ID") && tableName.equalsIgnoreCase("DefenderApplicationGaurd")) {
											// Read from the new, still unsaved row, so clonedSettingsID
											// is the clone's generated ID and not the source's.
											clonedSettingsID = clonedPayloadRow.get(columnName);
											sourceSettingsID = payloadRow.get(columnName);
										}
										else if (columnName.equals(notToBeclonedColumn))
										{
											// The key column named for this table, DEF_CONF_REL_ID
											// for the relation table, is not set on the copy; the
											// assignment changes nothing.
											columnName = columnName +"";
										}
										else if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
											// The copy points at the cloned item, not the source
											// item.
											clonedPayloadRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get(columnName));
										}
										else
										{
											if(payloadRow.get(columnName)!=null)
											{
												clonedPayloadRow.set(columnName, payloadRow.get(columnName));
											}
										}
									}
									if (clonedSettingsID != null) {
										// Set after the column loop so the relation row also
										// points at the cloned settings row, which is visited
										// first.
										clonedPayloadRow.set("DEFENDER_APP_GAURD_ID", clonedSettingsID);
									}
									cloneConfigDO.addRow(clonedPayloadRow);
								}
							}
						}
					}
					// Uses the source settings ID found while copying settings, and recreates each
					// site link under the cloned settings ID.
					Iterator domainItr = configDOFromDB.getRows("DefenderAppGaurdDomains",new Criteria(new Column("DefenderAppGaurdDomains","DEFENDER_APP_GAURD_ID"),sourceSettingsID,QueryConstants.EQUAL)); // No I18N
					while(domainItr.hasNext())
					{
						Row domainRowFromDB = (Row) domainItr.next();
						Row clonedDomainRow = new Row("DefenderAppGaurdDomains"); // No I18N
						clonedDomainRow.set("DEFENDER_APP_GAURD_ID",clonedSettingsID); // No I18N
						clonedDomainRow.set("SITE_ID",domainRowFromDB.get("SITE_ID")); // No I18N
						cloneConfigDO.addRow(clonedDomainRow);
					}
				}
			}
		}

	}

	/**
	 * Returns the settings columns of the last DefenderApplicationGaurd row iterated, plus
	 * payload_id and a sites array. configId is not used, and an empty DataObject gives an empty
	 * object.
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			if (!dataObject.isEmpty()) {
				ConfigRetriever.getInstance();
				String tableName = "DefenderApplicationGaurd";
				if (tableName != null && !tableName.isEmpty()) {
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
							if(columnName != null && columnValue != null){
								temp.put(columnName, columnValue);
								if (columnName.equalsIgnoreCase("DEFENDER_APP_GAURD_ID")) {
									// Needs a relation row for this settings ID; that row's
									// CONFIG_DATA_ITEM_ID is exposed as payload_id.
									temp.put("payload_id", dataObject.getRow("DefenderConfigDataItemRelation", new Criteria(new Column("DefenderConfigDataItemRelation", "DEFENDER_APP_GAURD_ID"), columnValue, QueryConstants.EQUAL)).get("CONFIG_DATA_ITEM_ID")); // No I18N
									Iterator domains = dataObject.getRows("DefenderAppGaurdDomains", new Criteria(new Column("DefenderAppGaurdDomains", "DEFENDER_APP_GAURD_ID"), columnValue, QueryConstants.EQUAL)); // No I18N
									JSONArray json= new JSONArray();
									List siteList = DBUtil.getColumnValuesAsList(domains, "SITE_ID");
									// site ids that are web domain groups
									Iterator groupRows=dataObject.getRows("Sites",new Criteria(Column.getColumn("Sites","SITE_ID"),siteList.toArray(),QueryConstants.IN).and(new Criteria(Column.getColumn("Sites","SITE_TYPE"),Integer.valueOf(64),QueryConstants.EQUAL)));
									List groupList=DBUtil.getColumnValuesAsList(groupRows,"SITE_ID");
									// Groups are split out first, so each site ID appears once,
									// either as a group entry or as a web domain entry. Example:
									// sites [3, 4] where 3 is a group give {type group, name of
									// group 3, id 3} and then {type webdomain, url of 4, id 4}.
									siteList.removeAll(groupList);
									HashMap urls= new WebDomainsUtil().getWebDomains(siteList);
									for (Object group:groupList)
									{
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("type","group"); // No I18N
										// A group's site ID is used directly as the WebDomainGroup
										// GROUP_ID.
										jsonObject.put("name",dataObject.getValue("WebDomainGroup","GROUP_NAME",new Criteria(Column.getColumn("WebDomainGroup","GROUP_ID"),(Long)group,QueryConstants.EQUAL))); // No I18N
										jsonObject.put("id",(Long) group); // No I18N
										json.put(jsonObject);
									}
									for (Object sites:siteList) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("type","webdomain"); // No I18N
										// Each remaining site must have an entry in the map from
										// getWebDomains, and that entry must carry a url string.
										jsonObject.put("name",((JSONObject)urls.get((Long)sites)).getString("url")); // No I18N
										jsonObject.put("id",(Long) sites); // No I18N
										json.put(jsonObject);
									}
									temp.put("sites",json); // No I18N
								}
							}
						}
						response = temp;
					}
				}
			}
			return response;
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, exp.getMessage());
			throw new SyMException(1002, exp);
		}
	}
}
