/*
 * Drives RuleCalculator end to end. Rule JSON goes through calculate into a DataObject and is
 * persisted. It is then read back three ways: as stored rows, as the UI-facing JSON and as the
 * agent JSON. The save helper builds the parent ConfigData and ConfigDataItem rows itself and
 * hands their DataObject to calculate inside the rules JSON, so the rule rows join that DataObject
 * and are stored by a single DataAccess.add.
 */
package com.me.bmp.server.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;

public class RuleCalculatorTest {

    /**
     * A URL rule with two sites and a site group, a time range, and a file-size rule with GREATER
     * set; their RULE_TYPE values are 2, 1 and 4.
     */
    private static final String URL_RULE = "{RULE_TYPE:2,ENABLE:1,RULE_VALUE:{SITES:[{URL:'*.example.com',TYPE:3},{URL:'www.test.org',TYPE:1}],SITE_GROUPS:[{ID:7}]}}";
    private static final String TIME_RULE = "{RULE_TYPE:1,ENABLE:1,RANGE:1,RULE_VALUE:['09:00','17:00']}";
    private static final String SIZE_RULE = "{RULE_TYPE:4,ENABLE:1,GREATER:1,RULE_VALUE:'1048576'}";

    /** Saves the rules for a new ConfigDataItem the way the form bean does and returns the item id. */
    private static Long save(String expression, String rule1, String rule2, String rule3) throws Exception {
        DataObject dataObject = DataAccess.constructDataObject();
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_ID", 64950);
        dataObject.addRow(configData);
        Row item = new Row("ConfigDataItem");
        item.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
        item.set("EXECUTION_ORDER", 0);
        dataObject.addRow(item);
        JSONObject rules = new JSONObject().put("RULE_EXECUTION_ORDER", expression)
                .put("RULE_1", new JSONObject(rule1)).put("RULE_2", new JSONObject(rule2)).put("RULE_3", new JSONObject(rule3));
        rules.put("data_object", dataObject);
        // calculate must run before DataAccess.add so the rule rows it adds land in dataObject and
        // are written in the same call; the item id is read only after the add.
        new RuleCalculator().calculate(rules);
        DataAccess.add(dataObject);
        return (Long) item.get("CONFIG_DATA_ITEM_ID");
    }

    /** and/or inside and between groups, range and greater flags, last-in-group and last-group bits. */
    @Test
    public void ruleEncodingFlags() throws Exception {
        Long itemId = save("(rule_1 | rule_2) & (rule_3)", TIME_RULE, SIZE_RULE, URL_RULE);

        DataObject stored = new RuleCalculator().getRuleDO(itemId);
        // The low part of ORDER_OF_RULE is the rule's group in the expression: 1, 1 and 2 for
        // "(rule_1 | rule_2) & (rule_3)". The low part of RULE_TYPE_DETAILS is the rule's
        // RULE_TYPE: 1, 4 and 2. The higher bits are the flags listed above the test.
        int[][] expected = {{1, 0x2000 | 0x8000 | 1}, {0x8000 | 1, 0x1000 | 0x2000 | 0x4000 | 4}, {0xC000 | 2, 0x2000 | 2}};
        // Each expected pair is matched to the next relation row, so the loop relies on getRows
        // returning relations in rule order.
        Iterator relations = stored.getRows("BSPRuleConfigRelation");
        for (int[] rule : expected) {
            Row relation = (Row) relations.next();
            Row filter = stored.getRow("BSPRuleFilters", new Criteria(new Column("BSPRuleFilters", "RULE_FILTER_ID"), relation.get("RULE_FILTER_ID"), 0));
            assertEquals(rule[0], relation.get("ORDER_OF_RULE"));
            assertEquals(rule[1], filter.get("RULE_TYPE_DETAILS"));
        }

        JSONObject read = new RuleCalculator().getRuleJSONForConfigData(itemId);
        assertEquals("((RULE_1 | RULE_2) & (RULE_3))", read.getString("rule_execution_order"));
        // An unbraced single-rule group reads back wrapped exactly like the braced form.
        Long unbraced = save("(rule_1 | rule_2) & rule_3", TIME_RULE, SIZE_RULE, URL_RULE);
        assertEquals("((RULE_1 | RULE_2) & (RULE_3))", new RuleCalculator().getRuleJSONForConfigData(unbraced).getString("rule_execution_order"));
        // An expression naming only two rules reads back as one group, without RULE_3.
        assertEquals("(RULE_1 & RULE_2)", new RuleCalculator().getRuleJSONForConfigData(save("rule_1 & rule_2", TIME_RULE, SIZE_RULE, URL_RULE)).getString("rule_execution_order"));
        assertEquals(1, read.getJSONObject("RULE_1").getInt("range"));
        assertEquals(1, read.getJSONObject("RULE_2").getInt("greater"));
        assertEquals(0, read.getJSONObject("RULE_2").getInt("range"));

        JSONObject agent = new RuleCalculator().getRuleJSONAgentForConfigData(itemId);
        assertEquals(0, agent.getJSONObject("RULE_1").getInt("and"));
        assertEquals(1, agent.getJSONObject("RULE_2").getInt("and"));
        assertEquals(4, agent.getJSONObject("RULE_2").getInt("rule_type"));
        // The size rule's string value '1048576' comes back as a numeric file_size, and the
        // internal column names stay out of the agent form.
        assertEquals(1048576L, agent.getJSONObject("RULE_2").getJSONObject("rule_value").getLong("file_size"));
        assertFalse(agent.getJSONObject("RULE_2").has("order_of_rule") || agent.getJSONObject("RULE_2").has("rule_filter_id"));
    }
}
