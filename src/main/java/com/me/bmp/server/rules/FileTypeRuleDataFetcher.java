/*
 * Links a rule filter to a set of file type ids, with one row per id in BSPFileTypeRuleData.
 * getRuleData gathers every FILE_TYPE_ID for the filter and passes the list to FileTypeUtil,
 * returning the resulting array under file_types when it is non-empty. addOrUpdateRuleData
 * replaces the filter's rows in a DataObject supplied by the caller, reading either one id or an
 * array of ids depending on RANGE. The writes are only staged in that DataObject.
 */
package com.me.bmp.server.rules;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.webclient.inv.FileTypes.FileTypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileTypeRuleDataFetcher implements RuleDataFetcher {
	Logger logger = java.util.logging.Logger.getLogger("BMPConfiguration");
	@Override
	public Object getRuleData(JSONObject ruleFilterData) {
		JSONObject returnJSON = new JSONObject();
		try {
			Long ruleFilterId = ruleFilterData.getLong("rule_filter_id");

			Criteria criteria = new Criteria(Column.getColumn("BSPFileTypeRuleData", "RULE_FILTER_ID"), ruleFilterId, QueryConstants.EQUAL);
			DataObject dataObject = BSPUtil.getPersistence().get("BSPFileTypeRuleData", criteria);
			if (!dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("BSPFileTypeRuleData");
				FileTypeUtil fileTypeUtil = new FileTypeUtil();

				List<Long> fileTypeIdList = new ArrayList<>();
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					// The cast assumes the column holds Long values. Any other type raises
					// ClassCastException, which is logged below, and the method returns an empty
					// object.
					fileTypeIdList.add((Long) (row.get("FILE_TYPE_ID")));
				}

				// All ids are collected first so that a single lookup resolves them. An empty
				// array from the lookup leaves file_types out.
				JSONArray fileTypeArray = fileTypeUtil.getFileTypesAsArray(fileTypeIdList);
				if(fileTypeArray.length()>0)
				returnJSON.put("file_types",fileTypeArray);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Exception Occurred in FileTypeRuleDataFetcher::getRuleData *** ", ex);
		}
		return returnJSON;
	}

	@Override
	public void addOrUpdateRuleData(JSONObject jsonObject,DataObject dataObject) throws Exception {
		try {
			Object ruleFilter = jsonObject.get("rule_filter_id");
			// optInt falls back to 0 when RANGE is absent or not numeric, which selects the
			// single-value form.
			int range = jsonObject.optInt("RANGE", 0);
			// Deleting the Long filter's existing rows first makes the new ids replace the old set
			// rather than add to it.
			if(ruleFilter instanceof Long) {
				Criteria cr = new Criteria(new Column("BSPFileTypeRuleData", "RULE_FILTER_ID"), ruleFilter, QueryConstants.EQUAL);
				dataObject.deleteRows("BSPFileTypeRuleData", cr);
			}
			// A RANGE other than 0 or 1 adds no rows, even though the delete above has already
			// run.
			if(range == 0) {
				// Range 0: RULE_VALUE is one id given as a string, so "7" stages one row with
				// FILE_TYPE_ID 7.
				addRow(dataObject,Long.parseLong(jsonObject.getString("RULE_VALUE")),ruleFilter);
			}else if(range == 1) {   // range 1: RULE_VALUE holds an array of file type ids
				JSONArray jsonArray = jsonObject.getJSONArray("RULE_VALUE");
				// An array such as [3, 9] stages two rows. An empty array stages none, which
				// leaves the filter with no file types after the delete.
				for(int i=0;i<jsonArray.length();i++){
					addRow(dataObject, jsonArray.getLong(i), ruleFilter);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " *** Exception Occurred in FileTypeRuleDataFetcher::addOrUpdateRuleData ***" ,ex);
			throw ex;
		}
	}

	/**
	 * Stages one row in the given DataObject; nothing is written to the database here.
	 */
	private void addRow(DataObject dataObject, Long value, Object ruleFilter) throws DataAccessException {
		Row filterRow = new Row("BSPFileTypeRuleData");
		filterRow.set("RULE_FILTER_ID", ruleFilter);
		filterRow.set("FILE_TYPE_ID", value);
		dataObject.addRow(filterRow);
	}
}
