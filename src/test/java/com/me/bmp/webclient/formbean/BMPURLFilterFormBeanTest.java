/*
 * Saves a URL-filter payload through ProfilesController. It then checks the stored rules as
 * getProfile returns them and as they are published for the agent. It also checks that a bad rule
 * expression stores nothing. Each addUrlFilter call creates a fresh profile and returns its id, so
 * no two tests share a profile.
 */
package com.me.bmp.webclient.formbean;

import static com.me.bmp.TestDb.publishedPayload;
import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.me.bmp.server.api.controller.profiles.ProfilesController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BMPURLFilterFormBeanTest {

    ProfilesController controller = new ProfilesController();

    /**
     * rule_1 is a URL rule with two sites and site group 7. rule_2 is a 09:00 to 17:00 range.
     * rule_3 is a size rule with greater set and the size given as a string.
     */
    static final String RULES = "{'rule_1':{'rule_type':2,'enable':1,'rule_value':{'sites':[{'url':'*.example.com','type':3},{'url':'www.test.org','type':1}],'site_groups':[{'id':7}]}},"
            + "'rule_2':{'rule_type':1,'enable':1,'range':1,'rule_value':['09:00','17:00']},'rule_3':{'rule_type':4,'enable':1,'greater':1,'rule_value':'1048576'}}";

    Long addUrlFilter(String expression) throws Exception {
        JSONObject profile = (JSONObject) controller.addProfile(new JSONObject("{'profile_name':'Web','profile_type':64950}").toMap()).getEntity();
        Long profileId = profile.getLong("PROFILE_ID");
        JSONObject urlFilter = new JSONObject("{'CUSTOM_MESSAGE':'Blocked','BLOCK_MALICIOUS_SITE':1,'SSL_CERT_PROTECTION':1,'RESTRICT_CERT_OVERRIDE_ERROR':0,"
                + "'BLOCK_OTHER_SITES_TO_INJECTCODE':1,'BLOCK_WEBSITES_WITH_ADS':0,'WHITELISTED':1}");
        urlFilter.put("rules_json", new JSONObject(RULES).put("rule_execution_order", expression));
        controller.addPayload(profileId, new JSONObject().put("URL_FILTER", urlFilter).toMap());
        return profileId;
    }

    @Test
    public void urlFilterRulesSavedReadBackAndPublished() throws Exception {
        Long profileId = addUrlFilter("(RULE_1 & RULE_2) | (RULE_3)");

        JSONArray payloads = controller.getProfile(profileId).getJSONArray("payloads");
        JSONObject rules = payloads.getJSONObject(0).getJSONObject("rules_json");
        // The expression comes back lower-cased, with each group and the whole expression braced.
        assertEquals("((rule_1 & rule_2) | (rule_3))", rules.getString("rule_execution_order"));
        // similar compares JSON content regardless of key order.
        assertTrue(new JSONObject("{'sites':[{'type':3,'url':'*.example.com'},{'type':1,'url':'www.test.org'}],'site_groups':[{'id':7}]}")
                .similar(rules.getJSONObject("RULE_1").getJSONObject("rule_value")));
        assertEquals(1, rules.getJSONObject("RULE_2").getInt("range"));
        assertEquals("[\"09:00\",\"17:00\"]", rules.getJSONObject("RULE_2").get("rule_value").toString());
        assertEquals(1, rules.getJSONObject("RULE_3").getInt("greater"));
        // The string '1048576' is returned as a numeric file_size inside rule_value.
        assertEquals(1048576L, rules.getJSONObject("RULE_3").getJSONObject("rule_value").getLong("file_size"));

        controller.publishProfile(profileId);
        JSONArray contents = publishedPayload(profileId).getJSONArray("PayloadContent");
        JSONObject agentRules = contents.getJSONObject(0).getJSONObject("PayloadContent").getJSONObject("rules_json");
        assertEquals("( RULE_1 | RULE_2 )", agentRules.getString("rule_execution_order"));
        assertEquals(2, agentRules.getJSONObject("RULE_1").getInt("rule_type"));
        // In the agent form, *.example.com loses its wildcard prefix, and site group 7 becomes a
        // site entry of type 5 whose url is the group id.
        assertEquals("{\"sites\":[{\"type\":3,\"url\":\"example.com\"},{\"type\":1,\"url\":\"www.test.org\"},{\"type\":5,\"url\":7}]}",
                agentRules.getJSONObject("RULE_1").getJSONObject("rule_value").toString());
        // The time rule's list moves under a range key in the agent form.
        assertEquals("{\"range\":[\"09:00\",\"17:00\"]}", agentRules.getJSONObject("RULE_2").getJSONObject("rule_value").toString());
    }

    @Test
    public void malformedExpressionIsRefusedWithoutRows() throws Exception {
        // A single sum over the rule-filter and URL-filter tables, so any row left by a failed
        // save shows as a difference.
        String count = "SELECT (SELECT COUNT(*) FROM BSPRuleFilters) + (SELECT COUNT(*) FROM URLFilter)";
        Object before = sql(count);
        try {
            addUrlFilter("(RULE_1 & RULE_2");
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it.
            fail("malformed expression accepted");
        } catch (Exception expected) {
        }
        assertEquals(before, sql(count));
    }
}
