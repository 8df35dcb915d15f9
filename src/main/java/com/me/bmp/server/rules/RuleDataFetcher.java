/*
 * Contract that RuleCalculator instantiates per base rule type, both to read a rule's value and to
 * save it into a DataObject.
 */
package com.me.bmp.server.rules;

import com.adventnet.persistence.DataObject;

import org.json.JSONObject;

public interface RuleDataFetcher {
	Object getRuleData(JSONObject ruleFilterData);
	void addOrUpdateRuleData(JSONObject jsonObject, DataObject dataObject) throws Exception;
}
