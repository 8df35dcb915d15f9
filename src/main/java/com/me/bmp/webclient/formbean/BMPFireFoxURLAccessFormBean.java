/*
 * Overrides only the JSON readout of the default form bean. The payload row of the config's mapped
 * table is emitted as in the default, except that Long values other than CONFIG_DATA_ITEM_ID are
 * replaced by what WebDomainsUtil.getGroupDetails returns for that ID. As in the default, only the
 * last row iterated is returned, and an empty DataObject or unmapped config ID gives an empty
 * object.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPFireFoxURLAccessFormBean extends BMPDefaultFormBean
{
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {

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
								// Long columns other than the data item id hold group ids
								if(columnValue instanceof Long &&  !columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")){
									// A new WebDomainsUtil is created for each such column; values
									// that are not Long, such as strings or integers, are copied
									// unchanged.
									temp.put(columnName, new WebDomainsUtil().getGroupDetails((Long) columnValue));
								}
								else{
									temp.put(columnName, columnValue);
								}
							}
						}
						response = temp;
					}
				}
			}
			return response;
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp);
		}
	}
}
