/*
 * Turns per-configuration form JSON into rows of a persistence DataObject, reads those rows back
 * into JSON, and copies a configuration's rows into another DataObject. The payload table for a
 * config ID comes from ConfigRetriever.tablemapper, except that config ID 64120 is pinned to
 * ExtensionDistributionConfigRel. getTableListDetails feeds cloneConfigDO. dynaFormToDO expects
 * the DataObject to already hold a ConfigData row, and each payload row it creates is linked to
 * that row through a new ConfigDataItem row. getDataObject and getModifiedDO both just run
 * dynaFormToDO, which consults getTransformedFormPropertyValue for each column it writes.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPDefaultFormBean
{
	// Returns a map of  table_name  →  column  for the given config type.
	public Map getTableListDetails(Integer configID)
	{
		// Keys are payload table names. Values are a link column, set only for 64120, and the base
		// cloneConfigDO ignores them and always matches on CONFIG_DATA_ITEM_ID. A null configID
		// yields an empty map.
		Map tableDetails = new HashMap<String, String>();
		if (configID != null) {
			switch (configID) {
			case 64120: tableDetails.put("ExtensionDistributionConfigRel","CONFIG_DATA_ITEM_ID"); break;
			default:
				// The returned instance is dropped. An ID absent from tablemapper puts a null key
				// into the HashMap, so the map is never empty for a non-null configID.
				ConfigRetriever.getInstance();
				tableDetails.put((String) ConfigRetriever.tablemapper.get(configID), null); break;
			}
		}
		return tableDetails;
	}

	/**
	 * Copies each non-null column of the config's payload rows into a JSONObject. Because response
	 * is replaced for every row, only the last row iterated is returned. An empty DataObject or an
	 * unmapped config ID returns an empty object.
	 */
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException
	{
		JSONObject response = new JSONObject();
		try {
			if (!dataObject.isEmpty()) {
				ConfigRetriever.getInstance();
				String tableName = (String) ConfigRetriever.tablemapper.get(configId);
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
							}
						}
						response = temp;
					}
				}
			}
			return response;
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			// The caught exception is passed on as the cause.
			throw new SyMException(1002, exp);
		}
	}


	/**
	 * Forms are handled in array order, and index k becomes the EXECUTION_ORDER of any
	 * ConfigDataItem row the form creates. Forms whose CONFIG_ID has no table mapping are skipped.
	 */
	public void dynaFormToDO( final JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException
	{
		final int formCount = dynaActionForm.length;
		try {
			for( int k = 0; k < formCount; k++ ) {
				final JSONObject dynaForm = dynaActionForm[k];
				ConfigRetriever.getInstance();
				final String tableName = (String) ConfigRetriever.tablemapper.get(dynaForm.get("CONFIG_ID"));
				// optLong gives 0 when the key is missing or not numeric, so such forms take the
				// add branch; the null test never fails.
				final Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");

				if (tableName != null) {
					final Row configData = dataObject.getRow("ConfigData");
					final Object configDataID = configData.get("CONFIG_DATA_ID");
					boolean isAdded = false;
					Row payloadRow = null;
					if (configDataItemID != null && configDataItemID > 0) {
						// An existing item updates the first row of the payload table in the
						// DataObject, whatever item ID that row carries.
						payloadRow = dataObject.getFirstRow(tableName);
					}
					else {
						Row dataItemRow = new Row("ConfigDataItem");
						dataItemRow.set("CONFIG_DATA_ID", configDataID);
						dataItemRow.set("EXECUTION_ORDER", k);
						dataObject.addRow(dataItemRow);
						payloadRow = new Row(tableName);
						// The new payload row takes the value the new ConfigDataItem row holds in
						// its ID column, tying the two together before either is saved.
						payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
						isAdded = true;
					}
					final PayloadProperty payloadProperty = new PayloadProperty();
					// Written back into the caller's form object as a side effect, telling later
					// readers of the form whether rows were created.
					dynaForm.put("_IS_CONF_ADDED", isAdded);

					// Only columns the payload table defines are read from the form. Absent or
					// null form keys leave the row's value untouched, and the item ID is never
					// overwritten from the form.
					List columns = payloadRow.getColumns();
					for (int i = 0; i < columns.size(); i++) {
						payloadProperty.name = (String) columns.get(i);
						final String columnName = payloadProperty.name;
						payloadProperty.value = dynaForm.opt(columnName);
						if (columnName != null && payloadProperty.value != null) {
							if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
								continue;
							}
							// The same payloadProperty object is reused for every column, and the
							// filter may rewrite its value before it is stored.
							final boolean checkState = this.getTransformedFormPropertyValue(
									multipleConfigForm, dynaForm, payloadProperty);
							if (checkState) {
								payloadRow.set(columnName, payloadProperty.value);
							}
						}
					}
					// The ConfigDataItem row was already added in the add branch; here only the
					// payload row is added or updated.
					if (isAdded) {
						dataObject.addRow(payloadRow);
					} else {
						dataObject.updateRow(payloadRow);
					}
				}
			}
		}
			catch (Exception exp)
			{
				Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception while creating payload", exp);
				throw new SyMException(1002, exp);
			}
	}
	/**
	 *  Method Desc:
	 *  clone the data in the relation table and Device Related table
	 *  @param configID
	 *  @param configDOFromDB
	 *  @param cloneConfigDO
	 */


	public void cloneConfigDO(Integer configID,DataObject configDOFromDB, DataObject cloneConfigDO)throws DataAccessException
	{
		// For each source ConfigDataItem row, this adds a copy under the clone's ConfigData row,
		// then copies that item's payload rows from every mapped table. Nothing is copied if
		// either DataObject is empty.
		Map tableDetails = this.getTableListDetails(configID);
		if(!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null ){
			/*
                 * ConfigDataItem Row clone
                 */
			Criteria criteria = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"),new Integer(configID.intValue()),QueryConstants.EQUAL);
			// The clone's ConfigData row for this config ID supplies the parent ID of every copied
			// item. For example, a source item row with data ID 3 is copied with this value in
			// place of 3, and its own ID column is left unset.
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
					cloneConfigDO.addRow(clonedConfigDataItemRow);
					/*
                     * Payload Table Row clone
                     */
					String tableName = null;
					// Only the payload rows of this source item are copied, linked to its clone.
					Iterator tableNameIterator = tableDetails.keySet().iterator();
					while(tableNameIterator.hasNext())
					{
						tableName = (String) tableNameIterator.next();
						String notToBeclonedColumn = "CONFIG_DATA_ITEM_ID";
						if(configDOFromDB.containsTable(tableName))
						{
							Iterator payloadRowIterator = configDOFromDB.getRows(tableName, new Criteria(new Column(tableName, notToBeclonedColumn), configDataItemRow.get(notToBeclonedColumn), QueryConstants.EQUAL));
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
										if (columnName.equals(notToBeclonedColumn))
										{
											// The value is read from the unsaved copy, so the
											// payload copy points at the new item rather than the
											// source one.
											clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get(columnName));
										}
										else
										{
											// Null source values are not set on the copy.
											if(payloadRow.get(columnName)!=null)
											{
												clonedPayloadRow.set(columnName, payloadRow.get(columnName));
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

	/**
	 * Per-column filter for dynaFormToDO: returning false skips the column, and the property's
	 * value may be changed first. This version keeps every value unchanged.
	 */
	protected boolean getTransformedFormPropertyValue(final JSONObject multipleConfigForm,final JSONObject dynaForm, final PayloadProperty policyRowData) throws Exception
	{

		return true;
	}

	/**
	 * Fills the given DataObject in place through dynaFormToDO and returns that same instance;
	 * getModifiedDO below does exactly the same.
	 */
	public DataObject getDataObject(final JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException
	{
		this.dynaFormToDO(multipleConfigForm, dynaActionForm, dataObject);
		return dataObject;
	}

	public DataObject getModifiedDO(final JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException
	{
		this.dynaFormToDO(multipleConfigForm, dynaActionForm, dataObject);
		return dataObject;
	}
}
