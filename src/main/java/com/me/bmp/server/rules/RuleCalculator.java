/*
 * Converts rules between their stored rows and JSON. On the read side, getRuleArrayForConfigData
 * decodes each rule of a config item from its packed type and order codes. getRulesJSONForRules
 * then keys the rules RULE_1, RULE_2 and so on and rebuilds a bracketed execution string. A web
 * client or agent conversion finally merges in each rule's value from a RuleDataFetcher chosen by
 * base type. On the write side, calculate parses an execution string, constructRuleSaveJSON packs
 * each rule's flags and order, and saveRuleJSON adds filter rows and hands the value to the
 * fetcher.
 */
package com.me.bmp.server.rules;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so every method works only from its arguments, the static fetcher map
 * and the database.
 */
public class RuleCalculator {

    /**
     * Maps a base rule type, with its flag bits cleared, to the fetcher class that is instantiated
     * by reflection on each read or save. Each class needs a public no-argument constructor, and
     * only the four RuleConstants types are mapped.
     */
    private static HashMap<Integer, String> fetcherClassNames = new HashMap<Integer, String>();
    static {
        fetcherClassNames.put(RuleConstants.TIME_RULE_TYPE, "com.me.bmp.server.rules.TimeRuleDataFetcher");
        fetcherClassNames.put(RuleConstants.URL_RULE_TYPE, "com.me.bmp.server.rules.UrlRuleDataFetcher");
        fetcherClassNames.put(RuleConstants.FILE_TYPE_RULE_TYPE, "com.me.bmp.server.rules.FileTypeRuleDataFetcher");
        fetcherClassNames.put(RuleConstants.FILE_SIZE_RULE_TYPE, "com.me.bmp.server.rules.FileSizeRuleDataFetcher");
    }

    /**
     * Unpacks a RULE_TYPE_DETAILS value. Bit 0x1000 is and, 0x2000 is enable, 0x4000 is greater
     * and 0x8000 is range, and the remaining bits are the base type. For example, 12290 (0x3002)
     * gives type 2, and 1, enable 1, greater 0 and range 0, which is the inverse of
     * constructRuleSaveJSON.
     */
    public JSONObject getRuleValues(int type) throws JSONException {
        int and = ((0x1000 & type) == 4096) ? 1 : 0;
        int enable = ((0x2000 & type) == 8192) ? 1 : 0;
        int greater = ((0x4000 & type) == 16384) ? 1 : 0;
        int range = ((0x8000 & type) == 32768) ? 1 : 0;
        // XOR with a flag only when that flag is set clears exactly that bit; any bits above
        // 0x8000 stay in the type.
        int ruletype =  type ^ (and == 1 ? 0x1000 : 0) ^ (enable == 1 ? 0x2000 : 0) ^ (greater == 1 ? 0x4000 : 0) ^ (range == 1 ? 0x8000 : 0);
        JSONObject response = new JSONObject();
        response.put("type", ruletype);
        response.put("enable", enable);
        response.put("greater", greater);
        response.put("range", range);
        response.put("and", and);
        return response;
    }

    /**
     * Read pipeline for the web client: raw rows, then RULE_n keys with an execution order, then
     * the rule values merged in and the internal keys dropped.
     */
    public JSONObject getRuleJSONForConfigData(Long configData) throws DataAccessException, JSONException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        JSONObject jsonObject = getRulesJSONForRules(getRuleArrayForConfigData(configData));
        convertToWebClientJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Same pipeline shaped for the agent; unlike the web client version, data access and
     * reflection errors propagate instead of being logged.
     */
    public JSONObject getRuleJSONAgentForConfigData(Long configData) throws DataAccessException, JSONException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        JSONObject jsonObject = getRulesJSONForRules(getRuleArrayForConfigData(configData));
        convertToAgentJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Loads every relation row of the config item together with its filter and rule type rows. The
     * inner joins drop any relation whose filter or rule type row is absent.
     */
    public DataObject getRuleDO(Long configDataId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BSPRuleConfigRelation"));
        selectQuery.addJoin(new Join("BSPRuleConfigRelation", "BSPRuleFilters", new String[] { "RULE_FILTER_ID" },
                new String[] { "RULE_FILTER_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("BSPRuleFilters", "BSPRuleTypes", new String[] { "RULE_TYPE" },
                new String[] { "RULE_TYPE" }, Join.INNER_JOIN));
        selectQuery.addSelectColumn(new Column("BSPRuleConfigRelation", "*"));
        selectQuery.addSelectColumn(new Column("BSPRuleFilters", "*"));
        selectQuery.addSelectColumn(new Column("BSPRuleTypes", "*"));
        selectQuery.setCriteria(new Criteria(new Column("BSPRuleConfigRelation", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
        return DataAccess.get(selectQuery);
    }

    /**
     * Yields one object per relation row, in the DataObject's iteration order. Each object holds
     * the decoded filter flags plus order_of_rule (the packed order code, flags included) and
     * rule_filter_id.
     */
    public JSONArray getRuleArrayForConfigData(Long configData) throws DataAccessException, JSONException {
        DataObject dataObject = getRuleDO(configData);
        Iterator itr = dataObject.getRows("BSPRuleConfigRelation");
        JSONArray jsonArray = new JSONArray();
        while(itr.hasNext()) {
            Row configRow = (Row) itr.next();
            int orderOfRule = (int) configRow.get("ORDER_OF_RULE");
            // The filter row is found inside the already loaded DataObject, so no further query is
            // made per rule.
            Row filterRow = dataObject.getRow("BSPRuleFilters", new Criteria(new Column("BSPRuleFilters", "RULE_FILTER_ID"), configRow.get("RULE_FILTER_ID"), QueryConstants.EQUAL));
            int ruleTypeDetails = (int) filterRow.get("RULE_TYPE_DETAILS");
            JSONObject jsonObject = getRuleValues(ruleTypeDetails);
            jsonObject.put("order_of_rule", orderOfRule);
            jsonObject.put("rule_filter_id", configRow.get("RULE_FILTER_ID"));
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Names rules by their position in the array, not by their order code, so RULE_1 is simply the
     * first row read. Each rule also yields an entry for getRuleOrderExecution. An empty array
     * gives an empty object with no rule_execution_order.
     */
    public JSONObject getRulesJSONForRules(JSONArray jsonArray) throws JSONException, DataAccessException, IllegalAccessException, InstantiationException, ClassNotFoundException {
        JSONObject jsonObject = new JSONObject();
        JSONArray ruleOrderJSONArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rule = jsonArray.getJSONObject(i);
            jsonObject.put("RULE_" + (i + 1), rule);
            JSONObject ruleOrder = new JSONObject();
            ruleOrder.put("rule_name", "RULE_" + (i + 1));
            // rule_order keeps the group number in the low bits, with the close (0x8000) and last
            // (0x4000) flags on top. rule_operation is the and flag: 1 means & and 0 means |.
            ruleOrder.put("rule_order", rule.getInt("order_of_rule"));
            ruleOrder.put("rule_operation", rule.getInt("and"));
            ruleOrderJSONArray.put(ruleOrder);
        }

        if (ruleOrderJSONArray.length() > 0) {
            jsonObject.put("rule_execution_order", getRuleOrderExecution(ruleOrderJSONArray));
        }
        return jsonObject;
    }

    /**
     * Looks up the rule's base type in BSPRuleTypes and, when the type is found, asks its fetcher
     * for the stored value under rule_value; an unknown type gives an empty object. The rule JSON
     * passed in must already hold what the fetcher reads; TimeRuleDataFetcher, for instance, reads
     * range and rule_filter_id.
     */
    public JSONObject getRuleJSON(JSONObject jsonObject) throws JSONException, DataAccessException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BSPRuleTypes"));
        selectQuery.addSelectColumn(new Column("BSPRuleTypes", "*"));
        selectQuery.setCriteria(new Criteria(new Column("BSPRuleTypes", "RULE_TYPE"), jsonObject.getInt("type"), QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(selectQuery);
        JSONObject ruleValueJSON = new JSONObject();
        if (dataObject != null && !dataObject.isEmpty()) {
            Row ruleTypeRow = dataObject.getRow("BSPRuleTypes");
            if (ruleTypeRow != null) {
                int ruletype = (int) ruleTypeRow.get("RULE_TYPE");
                // The fetcher class is picked by the base rule type; a type not in fetcherClassNames
                // gives a null class name and Class.forName fails.
                String fetcherClassName = fetcherClassNames.get(ruletype);
                RuleDataFetcher ruleDataFetcher = (RuleDataFetcher) Class.forName(fetcherClassName).newInstance();
                ruleValueJSON.put("rule_value", ruleDataFetcher.getRuleData(jsonObject));
            }
        }
        return ruleValueJSON;
    }

    /**
     * Rewrites each rule in place for the agent: it merges in rule_value, renames type to
     * rule_type, reshapes URL and time values and drops order_of_rule and rule_filter_id, while
     * keeping the and flag. An error stops the loop with earlier rules already rewritten.
     */
    public void convertToAgentJSON(JSONObject jsonObject) throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Any key containing "RULE_" is treated as a rule; rule_execution_order is lower case,
            // so it is skipped.
            if (key.contains("RULE_")) {
                JSONObject ruleValueJSON = getRuleJSON(jsonObject.getJSONObject(key));
                Iterator itr = ruleValueJSON.keys();
                while (itr.hasNext()) {
                    String valueKey = (String) itr.next();
                    jsonObject.getJSONObject(key).put(valueKey, ruleValueJSON.get(valueKey));
                }
                // The rename has to come before the checks below, which read rule_type.
                JSONUtil.renameKey(jsonObject.getJSONObject(key), "type", "rule_type");
                if (jsonObject.getJSONObject(key).getInt("rule_type") == RuleConstants.URL_RULE_TYPE) {
                    jsonObject.getJSONObject(key).put("rule_value", convertTheUrlDetailsForAgent(jsonObject.getJSONObject(key).getJSONObject("rule_value")));
                } else if (jsonObject.getJSONObject(key).getInt("rule_type") == RuleConstants.TIME_RULE_TYPE) {
                    // The time fetcher's array is wrapped as an object whose only key is range.
                    jsonObject.getJSONObject(key).put("rule_value", convertTimeDetailsForAgent(jsonObject.getJSONObject(key).get("rule_value")));
                }
                jsonObject.getJSONObject(key).remove("order_of_rule");
                jsonObject.getJSONObject(key).remove("rule_filter_id");
            }
        }
    }

    /**
     * Builds an object holding only a sites array, from a URL value whose sites and site_groups
     * may each be one object or an array. Type 3 sites lose their first "*.", so "*.a.b" becomes
     * "a.b". Each site group becomes a type 5 entry whose url is the group's id.
     */
    private JSONObject convertTheUrlDetailsForAgent(JSONObject jsonObject) throws JSONException {
        JSONArray sites = new JSONArray();
        JSONObject agentJSON = new JSONObject();
        if (jsonObject.has("sites")) {
            if (jsonObject.get("sites") instanceof JSONArray) {
                // This is the input's own array, so the URL edits and group entries below also
                // show up in the input object.
                sites = jsonObject.getJSONArray("sites");
                for (int i = 0; i < sites.length(); i++) {
                    JSONObject site = sites.getJSONObject(i);
                    if (site.getInt("type") == 3) {
                        // The pattern matches a literal "*." anywhere in the URL, and only the
                        // first match is removed.
                        site.put("url", site.getString("url").replaceFirst("\\*\\.", ""));
                    }
                }
            } else {
                JSONObject site = jsonObject.getJSONObject("sites");
                sites.put(site);
                if (site.getInt("type") == 3) {
                    site.put("url", site.getString("url").replaceFirst("\\*\\.", ""));
                }
            }
        } else {
            // With no sites, the returned list starts empty and ends up holding only group
            // entries.
            jsonObject.put("sites", new JSONArray());
        }
        // Group entries are appended after the sites and carry only the group id and type 5; every
        // other field of a group is dropped.
        if (jsonObject.has("site_groups")) {
            if (jsonObject.get("site_groups") instanceof JSONArray) {
                JSONArray siteGroups = jsonObject.getJSONArray("site_groups");
                for (int i = 0; i < siteGroups.length(); i++) {
                    JSONObject groupSite = new JSONObject();
                    JSONObject siteGroup = siteGroups.getJSONObject(i);
                    groupSite.put("url", siteGroup.get("id"));
                    groupSite.put("type", 5);
                    sites.put(groupSite);
                }
            } else {
                JSONObject groupSite = new JSONObject();
                JSONObject siteGroup = jsonObject.getJSONObject("site_groups");
                groupSite.put("url", siteGroup.get("id"));
                groupSite.put("type", 5);
                sites.put(groupSite);
            }
        }
        agentJSON.put("sites", sites);
        return agentJSON;
    }

    private JSONObject convertTimeDetailsForAgent(Object ruleValue) throws JSONException {
        JSONObject agentJSON = new JSONObject();
        agentJSON.put("range", ruleValue);
        return agentJSON;
    }

    /**
     * Web client counterpart: it merges each rule's value, keeps the type key and removes and,
     * rule_filter_id and order_of_rule. Data access and reflection errors are only logged, so one
     * failing rule leaves the others converted. A rule whose fetch failed still has its internal
     * keys removed.
     */
    public void convertToWebClientJSON(JSONObject jsonObject) throws JSONException {
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.contains("RULE_")) {
                JSONObject ruleValueJSON = null;
                try {
                    ruleValueJSON = getRuleJSON(jsonObject.getJSONObject(key));
                    Iterator iterator = ruleValueJSON.keys();
                    while (iterator.hasNext()) {
                        String valueKey = (String) iterator.next();
                        jsonObject.getJSONObject(key).put(valueKey, ruleValueJSON.get(valueKey));
                    }
                } catch (DataAccessException e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating rules json", e);
                } catch (ClassNotFoundException e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating rules json", e);
                } catch (IllegalAccessException e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating rules json", e);
                } catch (InstantiationException e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating rules json", e);
                }
                // The keys are removed only after the fetch, because the fetcher may still need
                // them; TimeRuleDataFetcher looks its data up by rule_filter_id.
                jsonObject.getJSONObject(key).remove("and");
                jsonObject.getJSONObject(key).remove("rule_filter_id");
                jsonObject.getJSONObject(key).remove("order_of_rule");
            }
        }
    }

    /**
     * Chains groups 1, 2, 3 and so on, each bracketed by getNextRule, nesting from the left, so
     * groups A, B and C give "((A op B) op C)". It stops at the first group with no
     * next_operation. That is a group whose closing rule has the last flag, or one with no closing
     * rule or no rules at all.
     */
    public String getRuleOrderExecution(JSONArray ruleOrderArray) throws JSONException {

        int j = 1;
        JSONObject ruleJSON = getNextRule(ruleOrderArray, j);
        String rule = ruleJSON.getString("rule");
        // With RULE_1 (order 1, and 1), RULE_2 (order 0x8001, and 0) and RULE_3 (order 0xC002),
        // group 1 gives "(RULE_1 & RULE_2)" with next " | ". The result is "((RULE_1 & RULE_2) |
        // (RULE_3))".
        while (ruleJSON.has("next_operation")) {
            j++;
            if (ruleJSON.has("next_operation")) {
                String nextOperation = ruleJSON.getString("next_operation");
                ruleJSON = getNextRule(ruleOrderArray, j);
                rule = this.addParanthesis(rule, nextOperation, ruleJSON.getString("rule"));
            }
        }
        return rule;
    }

    /**
     * Collects, in array order, every rule whose order equals nextRule once the flags are removed.
     * Each rule before the closing one is followed by its own operator. The closing rule adds ")"
     * and, unless it is also last, passes its operator out as next_operation to join the following
     * group.
     */
    public JSONObject getNextRule(JSONArray ruleOrderArray, int nextRule) throws JSONException {
        JSONObject ruleJSON = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder("(");
        for (int i = 0; i < ruleOrderArray.length(); i++) {
            JSONObject ruleOrder = ruleOrderArray.getJSONObject(i);
            int order = ruleOrder.getInt("rule_order");
            boolean close = false;
            boolean end = false;
            // The flags are stripped before the comparison, so 0x8001 and 0xC001 both belong to
            // group 1.
            if ((order & 0x8000) == 32768) {
                close = true;
                order = order ^ 0x8000;
            }
            if ((order & 0x4000) == 16384) {
                end = true;
                order = order ^ 0x4000;
            }

            // For group 1 holding RULE_1 (operation 1) and RULE_2 (order 0x8001, operation 0),
            // this yields rule "(RULE_1 & RULE_2)" and next_operation " | ".
            if (order == nextRule) {
                stringBuilder.append(ruleOrder.getString("rule_name"));
                if (!close) {
                    stringBuilder.append(ruleOrder.getInt("rule_operation") == 1 ? " & " : " | ");
                }
                else {
                    stringBuilder.append(")");
                    if (!end) {
                        ruleJSON.put("next_operation", ruleOrder.getInt("rule_operation") == 1 ? " & " : " | ");
                    }
                }
            }
        }
        ruleJSON.put("rule", stringBuilder.toString());
        return ruleJSON;
    }

    /**
     * Wraps two expressions and their operator in one pair of brackets; the operator already
     * carries its spaces, so "A", " | ", "B" gives "(A | B)".
     */
    public String addParanthesis(String first, String operation, String second) {
        StringBuilder stringBuilder = new StringBuilder("(");
        stringBuilder.append(first);
        stringBuilder.append(operation);
        stringBuilder.append(second);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Saves one rule that constructRuleSaveJSON has already prepared. A rule without
     * rule_filter_id first gets new filter and relation rows, and the new id is written back into
     * the JSON for the fetcher. The fetcher for the base type then stores the rule value.
     */
    public void saveRuleJSON(JSONObject jsonObject, DataObject dataObject) throws Exception {
        Object ruleFilterId = jsonObject.opt("rule_filter_id");
        if (ruleFilterId == null) {
            ruleFilterId = populateRuleFilter(jsonObject, dataObject);
            jsonObject.put("rule_filter_id", ruleFilterId);
        }
        // RULE_TYPE must exist in BSPRuleTypes; the value read back, cast to int, selects the
        // fetcher class.
        int ruleType = (int) DBUtil.getValueFromDB("BSPRuleTypes", "RULE_TYPE", jsonObject.getInt("RULE_TYPE"), "RULE_TYPE");
        String fetcherClassName = fetcherClassNames.get(ruleType);
        RuleDataFetcher ruleDataFetcher = (RuleDataFetcher) Class.forName(fetcherClassName).newInstance();
        ruleDataFetcher.addOrUpdateRuleData(jsonObject, dataObject);
    }

    /**
     * Adds a BSPRuleFilters row holding the base type and the packed type_details. It also adds a
     * BSPRuleConfigRelation row tying the filter to the ConfigDataItem row, which the DataObject
     * must already hold. ORDER_OF_RULE is the JSON's order value as it stands, and the filter
     * row's RULE_FILTER_ID value is both linked and returned.
     */
    private Object populateRuleFilter(JSONObject jsonObject, DataObject dataObject) throws JSONException, DataAccessException {
        Row ruleFilter = new Row("BSPRuleFilters");
        ruleFilter.set("RULE_TYPE", jsonObject.getInt("RULE_TYPE"));
        ruleFilter.set("RULE_TYPE_DETAILS", jsonObject.getInt("type_details"));
        dataObject.addRow(ruleFilter);

        Row ruleConfigRel = new Row("BSPRuleConfigRelation");
        ruleConfigRel.set("CONFIG_DATA_ID", dataObject.getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID"));
        ruleConfigRel.set("RULE_FILTER_ID", ruleFilter.get("RULE_FILTER_ID"));
        ruleConfigRel.set("ORDER_OF_RULE", jsonObject.getInt("order"));
        dataObject.addRow(ruleConfigRel);
        return ruleFilter.get("RULE_FILTER_ID");
    }

    /**
     * Expects data_object holding the DataObject to add rows to, plus RULE_EXECUTION_ORDER, plus
     * one JSON object per rule under its upper-case name such as RULE_1. Each bracketed group
     * becomes one order number, counted from 1. The group's last rule gets the number plus 0x8000,
     * and also 0x4000 for the final group, along with the operator joining it to the next group.
     */
    public void calculate(JSONObject jsonObject) throws Exception {
        // The expression is turned into RPN with a stack and queue, then walked to assign each
        // rule its order and operator before saving. Spaces are removed first.
        DataObject dataObject = (DataObject) jsonObject.get("data_object");
        String executionOrder = jsonObject.getString("RULE_EXECUTION_ORDER");

        // Because the string is upper-cased, rule keys in jsonObject must be upper-case as well.
        executionOrder = executionOrder.replaceAll(" ", "");
        executionOrder = executionOrder.toUpperCase();

        Stack<String> stack = new Stack<>();
        Queue<String> queue = new LinkedBlockingQueue<String >();

        char[] chars = executionOrder.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                continue;
            }
            // Rule names and the & or | between them both collect in sb, so a whole bracket's
            // contents stay one token such as "RULE_1&RULE_2".
            if ((chars[i] != '(') && (chars[i] != ')')) {
                sb.append(chars[i]);
                // A rule name at the very end of the string has no closing brace to flush it. With
                // no brace left open it is a group of its own: its leading operator (after a braced
                // group) and the rules go to the queue as a braced group's would.
                if (i == chars.length - 1) {
                    if (stack.isEmpty()) {
                        if (queue.size() > 0) {
                            queue.add(sb.substring(0, 1));
                            sb.deleteCharAt(0);
                        }
                        queue.add(sb.toString());
                    } else {
                        stack.push(sb.toString());
                    }
                }
                continue;
            }
            // A bracket ends the current token, which is pushed so that a closing bracket can move
            // it to the queue.
            if (sb.length() > 0) {
                stack.push(sb.toString());
                sb = new StringBuilder();
            }
            // A closing bracket moves everything above its matching "(" to the queue and then
            // discards the "(".
            if (chars[i] == ')') {
                while (!stack.isEmpty()) {
                    String top = stack.pop();
                    if (top.equals("(")) {
                        break;
                    }
                    queue.add(top);
                }
                continue;
            }
            // An opening bracket after an earlier group means the token just pushed is the
            // operator between groups, so it is queued between them. For example, "(R1&R2)|(R3)"
            // queues "R1&R2", "|", "R3".
            if ((chars[i] == '(') && (queue.size() > 0)) {
                queue.add(stack.pop());
            }
            stack.push(new String(new char[]{chars[i]}));
        }

        // Now RPN is ready. Get each rule as well as boolean operator and draw the mechanism.

        int order = 0;
        String nextRule = "";

        // Each pass handles one queued group. For "RULE_1&RULE_2" followed by "|" and "RULE_3",
        // RULE_1 is saved with order 1 and and 1. RULE_2 then takes the queued "|" and is saved
        // with order 0x8001 and no and flag. The next pass gives RULE_3 order 0xC002.
        do {
            ++order;
            String rule = queue.remove();

            if ((rule == null) || rule.isEmpty()) {
                rule = nextRule;
            }
            // The text before each & or | is a rule name, and that operator is the rule's own link
            // to the next rule in the group.
            Pattern pattern = Pattern.compile("&|\\|");
            Matcher m = pattern.matcher(rule);
            int stop = 0;

            String ruleKey = "";
            String nextRuleKey = "";
            int ruleOrder = order;
            while (m.find()) {
                ruleOrder = order;
                JSONObject ruleJSON = new JSONObject();
                ruleKey = rule.substring(stop, m.start()) ;
                stop = m.end();
                // Names not found in jsonObject are skipped without error.
                if (!(rule.isEmpty()) && jsonObject.has(ruleKey)) {
                    String oper = rule.substring(m.start(), m.end());
                    ruleJSON = jsonObject.getJSONObject(ruleKey);
                    // Only & sets and to 1; for |, the rule keeps whatever and it already had,
                    // which constructRuleSaveJSON defaults to 0.
                    if (oper.equalsIgnoreCase("&")) {
                        ruleJSON.put("and", 1);
                    }
                    ruleJSON.put("order", ruleOrder);
                    // constructRuleSaveJSON has to run before saving, because populateRuleFilter
                    // reads the type_details it writes.
                    constructRuleSaveJSON(ruleJSON);
                    this.saveRuleJSON(ruleJSON, dataObject);
                }
            }

            String oper = "";
            // The text after the last operator is the group's last rule; unlike the names above,
            // it must exist in jsonObject or getJSONObject throws.
            String nextKey = rule.substring(stop);
            Matcher nextMatcher = pattern.matcher(nextKey);
            if (nextMatcher.find()) {
                oper = nextKey.substring(nextMatcher.start(), nextMatcher.end());
                nextRuleKey = nextKey.substring(nextMatcher.end());
            } else {
                nextRuleKey = nextKey;
            }
            JSONObject ruleJSON = jsonObject.getJSONObject(nextRuleKey);
            ruleJSON.put("last_in_brace", 1);
            // 0x8000 marks the rule that closes the group. When nothing is left queued the group
            // is the final one, and 0x4000 marks it too. Otherwise the next queued entry is the
            // operator joining this group to the next.
            ruleOrder = order + 0x8000;
            if (queue.size() == 0) {
                ruleOrder = ruleOrder + 0x4000;
            } else {
                oper = queue.remove();
            }
            if ((!(oper.isEmpty())) && oper.equalsIgnoreCase("&")) {
                ruleJSON.put("and", 1);
                // A non-empty nextRule tells the loop condition that another group follows this
                // one.
                nextRule = oper.substring(oper.indexOf("&"));
            } else {
                if (!(oper.isEmpty())) {
                    nextRule = oper.substring(oper.indexOf("|"));
                }
            }
            ruleJSON.put("order", ruleOrder);
            constructRuleSaveJSON(ruleJSON);
            this.saveRuleJSON(ruleJSON, dataObject);
        } while (!(queue.isEmpty()) && !(nextRule.isEmpty()));
    }

    /**
     * Packs the and flag and the request's upper-case ENABLE, RANGE and GREATER flags onto
     * RULE_TYPE as type_details, the inverse of getRuleValues. For example, RULE_TYPE 2 with and 1
     * and enable 1 gives 2 + 0x1000 + 0x2000 = 12290. Absent flags count as 0, and and is written
     * back so it is always present.
     */
    public void constructRuleSaveJSON(JSONObject ruleJSON) throws JSONException {
        int enable = ruleJSON.optInt("ENABLE", 0);
        int range = ruleJSON.optInt("RANGE", 0);
        int greater = ruleJSON.optInt("GREATER", 0);
        int and = ruleJSON.optInt("and", 0);
        int last_rule = ruleJSON.optInt("last_rule", 0);
        int last_in_brace = ruleJSON.optInt("last_in_brace", 0);
        ruleJSON.put("and", and);

        int type = ruleJSON.getInt("RULE_TYPE");
        // The flags are added, not OR-ed, so each must be 0 or 1 and RULE_TYPE must stay below
        // 0x1000 for getRuleValues to decode the same values.
        type = type + (and * 0x1000);
        type = type + (enable * 0x2000);
        type = type + (greater * 0x4000);
        type = type + (range * 0x8000);

        // rule_order is order plus 0x8000 for last_in_brace and 0x4000 for last_rule.
        int order = ruleJSON.getInt("order");
        order = order + (last_in_brace * 0x8000);
        order = order + (last_rule * 0x4000);

        ruleJSON.put("type_details", type);
        ruleJSON.put("rule_order", order);

    }
}
