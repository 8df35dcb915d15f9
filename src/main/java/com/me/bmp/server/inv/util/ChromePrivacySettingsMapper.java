/*
 * Maps Chrome privacy JSON fields to InvChromePrivacyRestrict columns for
 * JsonDataPopulator.populate. populate reuses a Row passed in the JSON under row, and otherwise
 * creates one for the Table entry. It then copies each listed field that the JSON has, and fields
 * the JSON lacks leave their columns untouched.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ChromePrivacySettingsMapper implements JsonTableMapper {
    public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InvChromePrivacyRestrict");
        mapper.put("ManagedPassword", "MANAGED_PASSWORD");
        mapper.put("ThirdPartyCookies", "THIRD_PARTY_COOKIES");
        mapper.put("AlternateErrorPagesEnabled","ALTERNATE_ERROR_PAGES_ENABLED");
        mapper.put("AutofillEnabled","AUTO_FILL_ENABLED");
        mapper.put("AutofillCreditCardEnabled","AUTOFILL_CREDITCARD_ENABLE");
        mapper.put("AutofillAddressEnabled","AUTOFILL_ADDRESS_ENABLE");
        mapper.put("HotwordSearchEnabled","HOT_WORD_SEARCH_ENABLED");
        mapper.put("HyperlinkAuditingEnabled","HYPERLINK_AUDITING_ENABLED");
        mapper.put("PasswordSavingEnabled","PASSWORD_SAVING_ENABLED");
        mapper.put("ReferrersEnabled","REFERRERS_ENABLED");
        mapper.put("SafeBrowsingEnabled","SAFE_BROWSING_ENABLED");
        mapper.put("SafeBrowsingExtendedReportingEnabled","SAFE_BROWSING_EXTD_RPTING_ENABLED");
        mapper.put("SearchSuggestEnabled","SEARCH_SUGGEST_ENABLED");
        mapper.put("SpellingServiceEnabled","SPELLING_SERVICE_ENABLED");
        mapper.put("TranslationServiceEnabled","TRANSLATION_SERVICE_ENABLED");
        // resource_id and browser_type are the same two JSON keys the content-settings mapper
        // uses, so one JSON object that carries them can fill the id columns of both tables.
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        mapper.put("browser_type", "MANAGED_BROWSER_ID");
        return mapper;
    }
}
