/*
 * Maps a URL rule's sites and site groups between the rule JSON and BSPUrlRuleData rows, one row
 * per entry. addOrUpdateRuleData only changes the DataObject it is given and leaves saving to its
 * caller; getRuleData reads the rows back by rule_filter_id.
 */
package com.me.bmp.server.rules;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores a URL rule's SITES ({URL,TYPE}) and SITE_GROUPS ({ID}) in BSPUrlRuleData, one row each,
 * and reads them back as "sites" ({url,type}) and "site_groups" ({id}).
 */
public class UrlRuleDataFetcher implements RuleDataFetcher {
	Logger logger = Logger.getLogger("BMPConfiguration");

	@Override
	public Object getRuleData(JSONObject ruleFilterData) {
		JSONObject returnJSON = new JSONObject();
		try {
			Criteria criteria = new Criteria(Column.getColumn("BSPUrlRuleData", "RULE_FILTER_ID"), ruleFilterData.getLong("rule_filter_id"), QueryConstants.EQUAL);
			DataObject dataObject = BSPUtil.getPersistence().get("BSPUrlRuleData", criteria);
			JSONArray sites = new JSONArray();
			JSONArray siteGroups = new JSONArray();
			Iterator iterator = dataObject.getRows("BSPUrlRuleData");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				JSONObject value = new JSONObject();
				// A row with GROUP_ID set counts as a site group and any other row as a site, so
				// no row lands in both arrays.
				if (row.get("GROUP_ID") != null) {
					siteGroups.put(value.put("id", row.get("GROUP_ID")));
				} else {
					sites.put(value.put("url", row.get("URL")).put("type", row.get("URL_TYPE")));
				}
			}
			returnJSON.put("sites", sites);
			returnJSON.put("site_groups", siteGroups);
		} catch (Exception ex) {
			// Errors are logged and not rethrown, so the caller gets whatever was built; a failure
			// before the two puts yields an empty object.
			logger.log(Level.SEVERE, " *** Exception Occurred in UrlRuleDataFetcher::getRuleData *** ", ex);
		}
		return returnJSON;
	}

	@Override
	public void addOrUpdateRuleData(JSONObject jsonObject, DataObject dataObject) throws Exception {
		try {
			Object ruleFilter = jsonObject.get("rule_filter_id");
			// Old rows are deleted only when rule_filter_id is a Long. Any other value, such as an
			// Integer, keeps the old rows, and the new rows then carry that value as
			// RULE_FILTER_ID.
			if (ruleFilter instanceof Long) {
				dataObject.deleteRows("BSPUrlRuleData", new Criteria(Column.getColumn("BSPUrlRuleData", "RULE_FILTER_ID"), ruleFilter, QueryConstants.EQUAL));
			}
			JSONObject ruleValue = jsonObject.getJSONObject("RULE_VALUE");
			// A missing SITES or SITE_GROUPS counts as empty, so a rule may hold only one of the
			// two kinds.
			JSONArray sites = ruleValue.optJSONArray("SITES", new JSONArray());
			for (int i = 0; i < sites.length(); i++) {
				Row row = newRow(ruleFilter);
				row.set("URL", sites.getJSONObject(i).getString("URL"));
				row.set("URL_TYPE", sites.getJSONObject(i).getInt("TYPE"));
				dataObject.addRow(row);
			}
			JSONArray siteGroups = ruleValue.optJSONArray("SITE_GROUPS", new JSONArray());
			for (int i = 0; i < siteGroups.length(); i++) {
				Row row = newRow(ruleFilter);
				row.set("GROUP_ID", siteGroups.getJSONObject(i).getLong("ID"));
				dataObject.addRow(row);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Exception Occurred in UrlRuleDataFetcher::addOrUpdateRuleData ***", ex);
			// Rethrown after logging, so the caller sees the failure of a partly filled
			// DataObject.
			throw ex;
		}
	}

	private Row newRow(Object ruleFilter) {
		Row row = new Row("BSPUrlRuleData");
		row.set("RULE_FILTER_ID", ruleFilter);
		return row;
	}
}
