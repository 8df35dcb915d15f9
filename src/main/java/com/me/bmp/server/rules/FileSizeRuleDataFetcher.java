/*
 * Stores and reads one file-size value per rule filter in the BSPRuleFileSizeData table.
 * getRuleData queries persistence by rule_filter_id and returns a JSON object holding file_size
 * only when a positive value is found. addOrUpdateRuleData works on a DataObject supplied by the
 * caller: it deletes the filter's earlier rows when the id is a Long, then adds one new row
 * through addRow. Nothing is committed to the database here.
 */
package com.me.bmp.server.rules;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FileSizeRuleDataFetcher implements RuleDataFetcher {
	Logger logger = java.util.logging.Logger.getLogger("BMPConfiguration");

	@Override
	public Object getRuleData(JSONObject ruleFilterData) {
		JSONObject returnJSON = new JSONObject();
		try {
			// getLong throws when the key is missing or not numeric, and the catch below then
			// returns an empty object.
			Long ruleFilterId = ruleFilterData.getLong("rule_filter_id");
			Criteria criteria = new Criteria(Column.getColumn("BSPRuleFileSizeData", "RULE_FILTER_ID"), ruleFilterId, QueryConstants.EQUAL);
			DataObject dataObject = BSPUtil.getPersistence().get("BSPRuleFileSizeData", criteria);
			if (!dataObject.isEmpty()) {
				// -1 stands for "no row read". With the fileSize > 0 check below, a stored 0 or
				// negative size is left out of the result, the same as a missing row.
				Long fileSize = -1L;
				Iterator iterator = dataObject.getRows("BSPRuleFileSizeData");
				// Only the first row is read, so any further rows for the same filter are ignored.
				if (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					// String.valueOf plus parseLong accepts the column value whether it holds a
					// number or text. A null value becomes "null" and throws
					// NumberFormatException, which is caught below.
					fileSize = Long.parseLong(String.valueOf(row.get("FILE_SIZE_DATA")));
				}
				if (fileSize > 0)
					returnJSON.put("file_size", fileSize);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Exception Occurred in FileTypeRuleDataFetcher::getRuleData *** ", ex);
		}
		return returnJSON;
	}

	@Override
	public void addOrUpdateRuleData(JSONObject jsonObject, DataObject dataObject) throws Exception {
		try {
			Object ruleFilter = jsonObject.get("rule_filter_id");
			// Only a Long id triggers the delete. Any other type, such as an Integer, skips it and
			// is set on the new row unchanged.
			if (ruleFilter instanceof Long) {
				Criteria cr = new Criteria(Column.getColumn("BSPRuleFileSizeData", "RULE_FILTER_ID"), ruleFilter, QueryConstants.EQUAL);
				dataObject.deleteRows("BSPRuleFileSizeData", cr);
			}

			// RULE_VALUE is parsed as a decimal long, so "1048576" gives 1048576; a non-numeric
			// value throws before any row is added.
			Long fileSize = Long.parseLong(jsonObject.getString("RULE_VALUE"));
			addRow(dataObject,fileSize,ruleFilter);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Exception Occurred in FileTypeRuleDataFetcher::addOrUpdateRuleData ***" ,ex);
			// Rethrowing after logging lets the failure reach the caller.
			throw ex;
		}

	}

	/**
	 * Stages a single row in the given DataObject without writing it to the database.
	 */
	private void addRow(DataObject dataObject, Long value, Object ruleFilter) throws DataAccessException {
		Row filterRow = new Row("BSPRuleFileSizeData");
		filterRow.set("RULE_FILTER_ID", ruleFilter);
		filterRow.set("FILE_SIZE_DATA", value);
		dataObject.addRow(filterRow);
	}
}
