/*
 * Handles browser sign-in policy configurations that are linked to sites. dynaFormToDO first runs
 * the parent conversion. Then, for each form whose CONFIG_ID maps to a table, it updates site
 * types, deletes ConfigSiteRel rows the form no longer selects, and adds rows for newly selected
 * sites. DOToJSONObject turns the payload rows back into JSON and attaches a sites list split into
 * groups and web domains. getTableListDetails names the tables used for each supported config id.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPBrowserSignInFormBean extends BMPDefaultFormBean {

	Logger logger = Logger.getLogger("BMPConfigurationLogger");

	@Override
	public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
		super.dynaFormToDO(multipleConfigForm, dynaActionForm, dataObject);
		try {
			for (int k = 0; k < dynaActionForm.length; ++k) {
				JSONObject dynaForm = dynaActionForm[k];
				// getBoolean throws when _IS_CONF_ADDED is missing, which the catch below turns
				// into SyMException 1002.
				boolean isAdded = dynaForm.getBoolean("_IS_CONF_ADDED");
				ConfigRetriever.getInstance();
				String tableName = (String) ConfigRetriever.tablemapper.get(dynaForm.get("CONFIG_ID"));
				// Forms whose CONFIG_ID has no mapped table are skipped.
				if (tableName != null) {
					if (dynaForm.has("SITE_ID")) {
						JSONArray siteIDs = dynaForm.getJSONArray("SITE_ID");
						HashSet siteList = new HashSet();
						// The set removes duplicate site ids before the site types are updated.
						siteList.addAll(JSONUtil.getInstance().convertJSONArrayTOList(siteIDs));
						WebDomainsUtil webDomainsUtil = new WebDomainsUtil();
						webDomainsUtil.updateSiteType(siteList);
						// For an existing configuration, stored rows for this item whose SITE_ID
						// is not submitted are deleted from the database. For example, with sites
						// 1, 2 and 3 stored and 2 and 4 submitted, sites 1 and 3 are removed.
						if (!isAdded) {
							final Criteria cr = new Criteria(new Column("ConfigSiteRel", "CONFIG_DATA_ITEM_ID"),
									dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL).and(new Criteria(new Column("ConfigSiteRel", "SITE_ID"),
											JSONUtil.getInstance().convertJSONArrayTOList(siteIDs).toArray(), QueryConstants.NOT_IN));
							DataAccess.delete("ConfigSiteRel", cr);
						}
						for (int i = 0; i < siteIDs.length(); ++i) {
							// A site already present in the data object keeps its row, so a
							// submitted site gets at most one new ConfigSiteRel row. All rows
							// point at the first ConfigDataItem.
							Row siteRelRow = dataObject.getRow("ConfigSiteRel", new Criteria(new Column("ConfigSiteRel", "SITE_ID"), siteIDs.getLong(i), QueryConstants.EQUAL));
							if (siteRelRow == null) {
								siteRelRow = new Row("ConfigSiteRel");
								siteRelRow.set("CONFIG_DATA_ITEM_ID", dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID"));
								siteRelRow.set("SITE_ID", Long.valueOf(siteIDs.getLong(i)));
								dataObject.addRow(siteRelRow);
							}
						}
					} else if (!isAdded) {
						final Criteria cr = new Criteria(new Column("ConfigSiteRel", "CONFIG_DATA_ITEM_ID"),
								dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);
						DataAccess.delete("ConfigSiteRel", cr);
					}
				}
			}
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception while creating payload", exp);
			throw new SyMException(1002, exp);
		}		
	}

	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
		JSONObject response = new JSONObject();
		String columnName = null;
		Object columnValue = null;
		try {
			// With an empty data object or no mapped table, an empty JSON object is returned.
			if (!dataObject.isEmpty()) {
				ConfigRetriever.getInstance();
				String tableName = (String) ConfigRetriever.tablemapper.get(configId);
				if (tableName != null && !tableName.isEmpty()) {
					for (Iterator iterator = dataObject.getRows(tableName); iterator.hasNext();) {
						Row payloadRow = (Row) iterator.next();
						List columns = payloadRow.getColumns();
						JSONObject temp = new JSONObject();
						// Null column names and values are left out of the row's JSON.
						for (int i = 0; i < columns.size(); ++i) {
							columnName = (String) columns.get(i);
							columnValue = payloadRow.get(columnName);
							if (columnName != null && columnValue != null) {
								temp.put(columnName, columnValue);
								// The item id column triggers the lookup of the item's linked
								// sites.
								if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
									Iterator domains = dataObject.getRows("ConfigSiteRel",
											new Criteria(new Column("ConfigSiteRel", "CONFIG_DATA_ITEM_ID"), columnValue, QueryConstants.EQUAL));
									JSONArray json = new JSONArray();
									List siteList = DBUtil.getColumnValuesAsList(domains, "SITE_ID");
									// Linked sites whose SITE_TYPE equals 64 are listed as groups.
									// Removing them from siteList leaves only ids that are
									// resolved as web domains.
									Iterator groupRows = dataObject.getRows("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteList.toArray(), QueryConstants.IN)
											.and(new Criteria(Column.getColumn("Sites", "SITE_TYPE"), Integer.valueOf(64), QueryConstants.EQUAL)));
									List groupList = DBUtil.getColumnValuesAsList(groupRows, "SITE_ID");
									siteList.removeAll(groupList);
									WebDomainsUtil webDomainsUtil = new WebDomainsUtil();
									HashMap urls = webDomainsUtil.getWebDomains(siteList);
									for (Object group : groupList) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("type", "group");
										// A group's name comes from the WebDomainGroup row whose
										// GROUP_ID equals the site id.
										jsonObject.put("name", dataObject.getValue("WebDomainGroup", "GROUP_NAME", new Criteria(
												Column.getColumn("WebDomainGroup", "GROUP_ID"), (Long) group, QueryConstants.EQUAL)));
										jsonObject.put("id", (Long) group);
										json.put(jsonObject);
									}
									// Web domains are listed after all groups. A site id missing
									// from urls causes an exception that is wrapped as
									// SyMException 1002.
									for (Object sites : siteList) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("type", "webdomain");
										jsonObject.put("name", ((JSONObject) urls.get((Long) sites)).getString("webdomain_name"));
										jsonObject.put("id", (Long) sites);
										json.put(jsonObject);
									}
									temp.put("sites", json);
								}
							}
						}
						// Each payload row replaces the previous one, so only the last row's JSON
						// is returned.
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

	@Override
	public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
		super.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
	}

	@Override
	public Map getTableListDetails(final Integer configID) {
		final Map tableDetails = new HashMap();
		if (configID != null) {
			switch (configID) {
			case 64007: 
			case 64406: 
			case 64456: 
			case 64903: {				
				tableDetails.put("ChromeSigninPolicy", "CONFIG_DATA_ITEM_ID");
				tableDetails.put("ConfigSiteRel", "CONFIG_DATA_ITEM_ID");
				break;
			}
			case 64307: {				
				tableDetails.put("FirefoxSigninPolicy", "CONFIG_DATA_ITEM_ID");
				tableDetails.put("ConfigSiteRel", "CONFIG_DATA_ITEM_ID");
				break;
			}
			}
		}
		return tableDetails;
	}
}
