/*
 * Builds the JSON body of a URL filter payload. Every setter writes into one shared JSONObject,
 * and setPayloadContent hands that object to CommonPayload. setFilterData turns the agent rules
 * fetched for a configuration item into a rules_json block with an execution order. The
 * browser-policy setters write string flags into a nested web_filter_policies object.
 * createPolicyFilter must run before any method that calls getFilterPolicy, because only it
 * creates that object.
 */
package com.me.bmp.server.payload.urlfilter;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.rules.RuleCalculator;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class URLFilterPayload extends CommonPayload {

    /**
     * Shared by every setter in this class and passed whole to the superclass in
     * setPayloadContent.
     */
    JSONObject payload = new JSONObject();

    public URLFilterPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName)
            throws JSONException {
        super(payloadVersion, "URL_FILTER_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Keeps the type-2 rule whose enable flag equals whiteList and adds the sites of any other
     * type-2 rule to its rule_value as exclude_sites. It also switches type-1 rules off and copies
     * non-object entries unchanged. Any exception, including a missing rule of either kind, is
     * logged and leaves rules_json unset.
     */
    public void setFilterData(Long configDataItemId, int whiteList) {
        try {
            JSONObject agentRules = new RuleCalculator().getRuleJSONAgentForConfigData(configDataItemId);
            JSONObject rulesJSON = new JSONObject();
            Iterator itr = agentRules.keys();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                Object entry = agentRules.get(key);
                if(entry instanceof JSONObject) {
                    int type = ((JSONObject) entry).getInt("rule_type");
                    int enable = ((JSONObject) entry).getInt("enable");
                    // key_name records the chosen type-2 rule so that later rules can find it and
                    // the execution order can name it.
                    if (type == 2 && enable == whiteList) {
                        rulesJSON.put(key, entry);
                        rulesJSON.put("key_name", key);
                    }
                    else if(type == 2){
                        rulesJSON.getJSONObject(rulesJSON.getString("key_name")).getJSONObject("rule_value").put("exclude_sites",((JSONObject) entry).getJSONObject("rule_value").getJSONArray("sites"));
                    }
                    else if (type == 1) {
                        ((JSONObject) entry).put("enable", 0);
                        rulesJSON.put(key, entry);
                        rulesJSON.put("time_key", key);
                    }
                }
                else{
                    rulesJSON.put(key,entry);
                }
            }
            // With keys r1 (the matching type-2 rule) and t1 (type 1) this gives "( r1 | t1 )".
            // The two helper keys are then removed so they are not stored in rules_json.
            rulesJSON.put("rule_execution_order", "( " + rulesJSON.getString("key_name") + " | " + rulesJSON.getString("time_key") + " )");
            rulesJSON.remove("time_key");
            rulesJSON.remove("key_name");
            payload.put("rules_json", rulesJSON);
        }catch(Exception ex){
            Logger.getLogger("BMPConfiguration").log(Level.SEVERE, "error while publishing url filter ", ex);
        }
    }
    
    public void setCustomMessage(String msg) throws JSONException{
        payload.put("custom_message",msg);
    }
    
    public void setWhiteListed(int to) throws JSONException{
        payload.put("Whitelist", String.valueOf(to));
    }
    
    public void setCustomLogo(String logoPath) throws JSONException{
        // Removes every occurrence of the client data parent directory, then turns each pair of
        // backslash characters into a slash; String.replace is literal, so single backslashes
        // stay.
        logoPath = logoPath.replace( DCMetaDataUtil.getInstance().getClientDataParentDir(),"");
        logoPath = logoPath.replace("\\\\","/");
        payload.put("custom_logo_path", logoPath);
    }
    
    public void setCustomMailID(String id) throws JSONException{
        payload.put("custom_mail_id",id);
    }
    
    public void setCustomUrl(String url) throws JSONException{
        payload.put("custom_url",url);
    }
    
    public void createPolicyFilter() throws JSONException{
        payload.put("web_filter_policies",new JSONObject());
    }
    
    /**
     * Throws JSONException until createPolicyFilter has added the object.
     */
    public JSONObject getFilterPolicy() throws JSONException{
        return payload.getJSONObject("web_filter_policies");
    }

    public void setMaliciousSiteDisable(int OSFilterValue) throws JSONException{
        // With 1, zones 1 and 2 get 0 and zones 3 and 4 get 3. With -1, all four zones get -1. Any
        // other value, such as 0, leaves 3 in all four.
        int zoneValue=3;
        int malwareZoneForBothIE=3;
        if(OSFilterValue==1)
            zoneValue=0;
        if(OSFilterValue==-1) {
            zoneValue = -1;
            malwareZoneForBothIE=-1;
        }
        getFilterPolicy().put("SafeBrowsingEnabled", String.valueOf(OSFilterValue));
        getFilterPolicy().put("DisableSafeBrowsingProceedAnyway", String.valueOf(OSFilterValue));
        getFilterPolicy().put("EnabledV8", String.valueOf(OSFilterValue));
        getFilterPolicy().put("EnabledV9", String.valueOf(OSFilterValue));
        getFilterPolicy().put("EdgeDisableSafeBrowsingProceedAnyway", String.valueOf(OSFilterValue));
        getFilterPolicy().put("EdgeSafeBrowsingEnabled", String.valueOf(OSFilterValue));
        getFilterPolicy().put("PreventSmartScreenPromptOverrideForFiles", String.valueOf(OSFilterValue));
        getFilterPolicy().put("PreventSmartScreenPromptOverride", String.valueOf(OSFilterValue));
        getFilterPolicy().put("AllowSmartScreen", String.valueOf(OSFilterValue));
        getFilterPolicy().put("FFSafeBrowsing", String.valueOf(OSFilterValue));
        getFilterPolicy().put("PreventOverride", String.valueOf(OSFilterValue));
        getFilterPolicy().put("Zones\\1\\2301", String.valueOf(zoneValue));
        getFilterPolicy().put("Zones\\3\\2301", String.valueOf(malwareZoneForBothIE));
        getFilterPolicy().put("Zones\\2\\2301", String.valueOf(zoneValue));
        getFilterPolicy().put("Zones\\4\\2301", String.valueOf(malwareZoneForBothIE));
    }
    
    public void setSSLCertProtection(int to) throws JSONException{
        getFilterPolicy().put("CertificateRevocation", String.valueOf(to));
    }
    
    public void setRestrictCertToOverride(int OSFilterValue) throws JSONException{
        getFilterPolicy().put("FFInvalidCertificate", String.valueOf(OSFilterValue));
        getFilterPolicy().put("PreventIgnoreCertErrors", String.valueOf(OSFilterValue));
        // The flag is inverted: 1 becomes 0, 0 becomes 1, and anything else becomes -1.
        getFilterPolicy().put("EdgeSSLErrorOverrideAllowed", String.valueOf(OSFilterValue == 1 ? 0 : (OSFilterValue == 0 ? 1 : -1)));
        getFilterPolicy().put("SSLErrorOverrideAllowed", String.valueOf(OSFilterValue == 1 ? 0 : (OSFilterValue == 0 ? 1 : -1)));
    }
    
    public void setBlockOtherSitesToInjectCode(int to) throws JSONException{
        getFilterPolicy().put("ThirdPartyBlockingEnabled", String.valueOf(to));
    }
    
    public void setBlockWebsiteWithAds(int to) throws JSONException{
        // Only 1 is remapped, to 2; other values, including 0 and -1, are written as given.
        if(to==1){
            to=2;
        }
        getFilterPolicy().put("AdsSettingForIntrusiveAdsSites", String.valueOf(to));
        getFilterPolicy().put("EdgeAdsSettingForIntrusiveAdsSites", String.valueOf(to));
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
