/*
 * Stores a time rule's value as one TIME_DATA string per rule filter in BSPRuleTimeData. A range
 * rule's two values are joined by a comma on save and split back into an array on read. Any other
 * rule holds a single string.
 */
package com.me.bmp.server.rules;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeRuleDataFetcher implements RuleDataFetcher {

	Logger logger = Logger.getLogger("BMPConfiguration");
	@Override
	public JSONArray getRuleData(JSONObject ruleFilterData) {
		try {
			// The lower-case range key comes from the decoding done in getRuleValues.
			int range = ruleFilterData.getInt("range");
			JSONArray jsonArray = new JSONArray();
			String timeData = (String) DBUtil.getValueFromDB("BSPRuleTimeData","RULE_FILTER_ID", ruleFilterData.opt("rule_filter_id"), "TIME_DATA");
			if (range == 1) {
				String[] timeParts= timeData.split(",");
				jsonArray.put(timeParts[0]);
				jsonArray.put(timeParts[1]);
				return jsonArray;
			}
			return jsonArray.put(timeData);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Error occurred in UrlRuleDataFetcher::getRuleData *** ", ex);
		}
		return null;

	}

	@Override
	public void addOrUpdateRuleData(JSONObject jsonObject, DataObject dataObject) throws Exception {
		try {
			String dataValue = "";
			Object ruleFilter = jsonObject.get("rule_filter_id");
			boolean isAdded = false;
			Row filterRow = null;
			int range = jsonObject.optInt("RANGE", 0);
			if (range == 0){
				dataValue = jsonObject.getString("RULE_VALUE");
			}
			else if (range == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("RULE_VALUE");
				StringBuilder sb = new StringBuilder("");
				for (int i=0; i< jsonArray.length() ; i++) {
					sb.append(jsonArray.get(i));
					if (i < jsonArray.length() - 1) {
						sb.append(",");
					}
				}
				dataValue = sb.toString();
			}
			// An existing row is looked up only for a Long id. Otherwise, or when no row is found,
			// a new row is added to the DataObject; a found row is updated there instead.
			if (ruleFilter instanceof Long){
				filterRow = DBUtil.getRowFromDB("BSPRuleTimeData", "RULE_FILTER_ID", ruleFilter);
			}
			if (filterRow == null){
				filterRow = new Row("BSPRuleTimeData");
				filterRow.set("RULE_FILTER_ID", ruleFilter);
				isAdded = true;
			}
			filterRow.set("TIME_DATA", dataValue);
			if(isAdded) {
				dataObject.addRow(filterRow);
			}
			else {
				dataObject.updateRow(filterRow);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Error occurred in TimeRuleDataFetcher::getRuleData *** ", ex);
			throw ex;
		}
	}
}
