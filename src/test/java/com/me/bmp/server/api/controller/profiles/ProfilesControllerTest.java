/*
 * Tests the profile and payload lifecycle of ProfilesController on the test database. It covers
 * creating profiles, adding payloads in several body shapes, reading them back, modifying them,
 * and listing with filters. It also covers publishing into transformed stored payloads, cloning,
 * trashing and permanent deletion. Static helpers pick payloads out of the getProfile JSON by
 * config_name and published contents by PayloadType, and insertSites seeds the site, web-domain
 * and group rows that several payloads refer to. After a publish, a second publish or a new
 * payload is refused with CONFLICT, and a failed publish leaves nothing in CollectionPayload.
 */
package com.me.bmp.server.api.controller.profiles;

import static com.me.bmp.TestDb.column;
import static com.me.bmp.TestDb.publishedPayload;
import static com.me.bmp.TestDb.sql;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static com.me.bmp.server.api.controller.TestApi.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ProfilesControllerTest {

    /**
     * JUnit creates a new instance per test, so this controller is not shared between tests.
     */
    ProfilesController controller = new ProfilesController();

    /**
     * Returns the first payload whose config_name matches, or null when none does, so a missing
     * payload surfaces as a NullPointerException in the caller's assertion.
     */
    static JSONObject payload(JSONObject profile, String configName) {
        JSONArray payloads = profile.getJSONArray("payloads");
        for (int i = 0; i < payloads.length(); i++) {
            if (payloads.getJSONObject(i).getString("config_name").equals(configName)) {
                return payloads.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Reads profile_id from each entry of the profiles array, in the order the controller returned
     * them.
     */
    static List<Object> ids(JSONObject list) {
        List<Object> ids = new ArrayList<>();
        for (Object profile : list.getJSONArray("profiles")) {
            ids.add(((JSONObject) profile).getLong("profile_id"));
        }
        return ids;
    }

    /** A profile with a URL filter, a managed browser and an IE security payload. */
    Long createProfile(String name) throws Exception {
        // The response key is upper-case PROFILE_ID, unlike the lower-case request keys.
        JSONObject profile = (JSONObject) controller.addProfile(body("{\"profile_name\":\"" + name + "\",\"profile_description\":\"office\",\"profile_type\":64950}")).getEntity();
        Long profileId = profile.getLong("PROFILE_ID");
        // Payloads are sent keyed by their config name, here URL_FILTER with its settings.
        controller.addPayload(profileId, body("{\"URL_FILTER\":{\"CUSTOM_MESSAGE\":\"Blocked by IT\",\"CUSTOM_MAIL_ID\":\"it@example.com\",\"BLOCK_MALICIOUS_SITE\":1,\"SSL_CERT_PROTECTION\":1,"
                + "\"RESTRICT_CERT_OVERRIDE_ERROR\":0,\"BLOCK_OTHER_SITES_TO_INJECTCODE\":1,\"BLOCK_WEBSITES_WITH_ADS\":0,\"WHITELISTED\":0}}"));
        // addPayload also takes a flat body naming the type as PAYLOAD_TYPE; this one becomes
        // MANAGED_BROWSER, with two browsers from BROWSER_ID [1,4].
        controller.addPayload(profileId, body("{\"PAYLOAD_TYPE\":64960,\"BROWSER_PERMISSION\":1,\"BROWSER_ID\":[1,4]}"));
        controller.addPayload(profileId, body("{\"IE_SECURITY\":{\"PREVENT_OVERRIDE\":1,\"ENABLED\":1,\"WARN_ON_BAD_CERT_RECVING\":1,\"CERTIFICATE_REVOCATION\":0,\"SECURE_PROTOCOLS\":2688}}"));
        return profileId;
    }

    @Test
    public void createAddPayloadsReadModifyAndList() throws Exception {
        Long profileId = createProfile("Finance");
        Long salesId = createProfile("Sales");

        // "Finance" is read back with all three payloads from createProfile.
        JSONObject profile = controller.getProfile(profileId);
        assertEquals("Finance", profile.getString("PROFILE_NAME"));
        assertEquals(3, profile.getJSONArray("payloads").length());
        assertEquals("Blocked by IT", payload(profile, "URL_FILTER").getString("CUSTOM_MESSAGE"));
        assertEquals(1, payload(profile, "MANAGED_BROWSER").getInt("BROWSER_PERMISSION"));
        assertEquals(2, payload(profile, "MANAGED_BROWSER").getJSONArray("browsers").length());
        assertEquals(2688, payload(profile, "IE_SECURITY").getInt("SECURE_PROTOCOLS"));

        Long ieSecurityId = payload(profile, "IE_SECURITY").getLong("payload_id");
        // Only the name is sent; the check below shows that the payloads survive.
        controller.modifyProfile(profileId, body("{\"profile_name\":\"Finance team\"}"));
        // A partial payload update: SECURE_PROTOCOLS changes from 2688 to 2048, while the payload
        // keeps its id and PREVENT_OVERRIDE stays 1.
        controller.modifyPayload(profileId, ieSecurityId, body("{\"SECURE_PROTOCOLS\":2048}"));
        profile = controller.getProfile(profileId);
        assertEquals("Finance team", profile.getString("PROFILE_NAME"));
        assertEquals(3, profile.getJSONArray("payloads").length());
        assertEquals(ieSecurityId.longValue(), payload(profile, "IE_SECURITY").getLong("payload_id"));
        assertEquals(2048, payload(profile, "IE_SECURITY").getInt("SECURE_PROTOCOLS"));
        assertEquals(1, payload(profile, "IE_SECURITY").getInt("PREVENT_OVERRIDE"));

        // With all filters null the listing includes both profiles; profiles from other tests may
        // also appear, hence containsAll.
        assertTrue(ids(controller.getProfiles(null, null, null)).containsAll(Arrays.asList(profileId, salesId)));
        // Type "64950" plus search "TEAM" matches only "Finance team", whatever the case, so Sales
        // and the other tests' profiles are left out.
        assertEquals(Arrays.asList(profileId), ids(controller.getProfiles("64950", null, "TEAM")));
    }

    /**
     * Returns the inner PayloadContent of the first published entry whose PayloadType matches, or
     * null.
     */
    static JSONObject content(JSONObject payload, String payloadType) {
        JSONArray contents = payload.getJSONArray("PayloadContent");
        for (int i = 0; i < contents.length(); i++) {
            if (contents.getJSONObject(i).getString("PayloadType").equals(payloadType)) {
                return contents.getJSONObject(i).getJSONObject("PayloadContent");
            }
        }
        return null;
    }

    @Test
    public void publishStoresTransformedPayloadsAndRefusesRepublish() throws Exception {
        Long profileId = createProfile("Publish");
        // Each ZONE_SETTINGS entry holds four values, one per zone, in order.
        controller.addPayload(profileId, body("{\"IE_ZONES\":{\"ZONE_SETTINGS\":{\"ACTIVE_SCRIPTING\":[0,1,3,3],"
                + "\"RUN_COMPONENTS_SIGNED_WITH_AUTHENTICODE\":[0,0,0,3],\"RUN_COMPONENTS_NOT_SIGNED_WITH_AUTHENTICODE\":[1,1,1,1]}}}"));
        controller.publishProfile(profileId);

        // After publishing, the profile reports collection status 110.
        assertEquals(110, controller.getProfile(profileId).getInt("PROFILE_COLLECTION_STATUS"));
        JSONObject stored = publishedPayload(profileId);
        // Four published entries, one per payload: the three from createProfile plus IE_ZONES.
        assertEquals(4, stored.getJSONArray("PayloadContent").length());
        JSONObject zones = content(stored, "IE_ZONES_POLICY");
        // In Java source "Zones\\4\\2001" is the key Zones\4\2001; the zone values are published
        // as strings.
        assertEquals("3", zones.getString("Zones\\4\\2001"));
        assertEquals("1", zones.getString("Zones\\4\\2004"));
        // URL_FILTER is published as URL_FILTER_PAYLOAD, with renamed keys and string values, some
        // nested under web_filter_policies.
        JSONObject urlFilter = content(stored, "URL_FILTER_PAYLOAD");
        assertEquals("Blocked by IT", urlFilter.getString("custom_message"));
        assertEquals("0", urlFilter.getString("Whitelist"));
        assertEquals("1", urlFilter.getJSONObject("web_filter_policies").getString("CertificateRevocation"));
        JSONObject managed = content(stored, "MANAGED_BROWSER");
        assertEquals(1, managed.getInt("WHITELIST"));
        // Each browser id becomes an entry under APPS keyed by its executable name, so two ids
        // give two apps.
        assertEquals("msedge.exe", managed.getJSONObject("APPS").getJSONObject("msedge.exe").getString("EXEC_NAME"));
        assertEquals(2, managed.getJSONObject("APPS").length());
        JSONObject ieSecurity = content(stored, "IE_SECURITY_PAYLOAD");
        // IE_SECURITY values are published as strings under new key names.
        assertEquals("1", ieSecurity.getString("PreventOverride"));
        assertEquals("1", ieSecurity.getString("WarnOnBadCertRecving"));
        assertEquals("0", ieSecurity.getString("CertificateRevocation"));
        assertEquals("2688", ieSecurity.getString("SecureProtocols"));

        assertStatus(Response.Status.CONFLICT, () -> controller.publishProfile(profileId));
        // Adding a payload to a published profile is refused the same way.
        assertStatus(Response.Status.CONFLICT, () -> controller.addPayload(profileId, body("{\"PAYLOAD_TYPE\":64960,\"BROWSER_PERMISSION\":0,\"BROWSER_ID\":[2]}")));
    }

    /** A Defender site with no web domain (11), and IE zones with no zone: publish fails and stores nothing. */
    @Test
    public void publishFailsWhenAPayloadCannotBeBuilt() throws Exception {
        insertSites();
        // insertSites already created site 10; site 11 is merged without any WebDomains row.
        sql("MERGE INTO Sites (SITE_ID, SITE_TYPE) KEY(SITE_ID) VALUES (11, 8)");
        for (String payloads : new String[]{"{\"DEFENDER_APP_GUARD\":{\"ALLOW_SESSION_PERSISTENCE\":1,\"SITE_ID\":[10,11]}}",
                "{\"IE_ZONES\":{\"GENERAL_SETTINGS\":{\"RESTRICT_SITE_MODIFICATION\":1}}}"}) {
            // A fresh profile per payload body, so each failure is checked on its own.
            Long profileId = ((JSONObject) controller.addProfile(body("{\"profile_name\":\"Unbuilt\",\"profile_type\":64210}")).getEntity()).getLong("PROFILE_ID");
            controller.addPayload(profileId, body(payloads));
            // Any exception counts; the point is that nothing is stored afterwards.
            assertThrows(Exception.class, () -> controller.publishProfile(profileId));
            // No CollectionPayload row is reachable from the profile's recent collection, so the
            // failed publish left nothing behind.
            assertEquals(0L, sql("SELECT COUNT(*) FROM CollectionPayload p JOIN RecentProfileToColln r ON r.COLLECTION_ID = p.COLLECTION_ID WHERE r.PROFILE_ID = ?", profileId));
        }
    }

    @Test
    public void macDefaultExtensionSetsOnlySwitchedOnBrowsers() throws Exception {
        // Customer 1's parameter is set to '1', which switches on one browser for the default
        // extension.
        sql("INSERT INTO BSPParamsToCustRel (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) VALUES (1, 'chrome_extension_bsp', '1')");
        // The payload is passed inside payloads at creation time, with an empty body.
        Long profileId = ((JSONObject) controller.addProfile(body("{\"profile_name\":\"Mac\",\"profile_type\":64210,\"payloads\":{\"DEFAULT_EXTENSION\":{}}}")).getEntity()).getLong("PROFILE_ID");
        controller.publishProfile(profileId);

        // MAC_PAYLOAD is cast to VARCHAR so the plist text can be searched.
        String plist = (String) sql("SELECT CAST(MAC_PAYLOAD AS VARCHAR) FROM CollectionPayload p JOIN RecentProfileToColln r ON r.COLLECTION_ID = p.COLLECTION_ID WHERE r.PROFILE_ID = ?", profileId);
        assertTrue(plist.contains("com.google.Chrome"));
        // The two browsers without a parameter row must not appear.
        assertTrue(!plist.contains("com.microsoft.Edge") && !plist.contains("org.mozilla.firefox"));
    }

    @Test
    public void cloneTrashAndDeletePermanently() throws Exception {
        Long profileId = createProfile("Original");
        JSONObject original = controller.getProfile(profileId);
        // The clone comes back as the response entity, with its own ids and payloads.
        JSONObject clone = (JSONObject) controller.cloneProfile(profileId, null).getEntity();
        Long cloneId = clone.getLong("PROFILE_ID");
        // New ids are larger, so the clone's id exceeds the original's.
        assertTrue(cloneId > profileId);
        // The clone's name gets the "Copy of " prefix.
        assertEquals("Copy of Original", clone.getString("PROFILE_NAME"));
        assertEquals(3, clone.getJSONArray("payloads").length());
        for (String name : new String[]{"URL_FILTER", "MANAGED_BROWSER", "IE_SECURITY"}) {
            JSONObject copied = payload(clone, name);
            // Each copied payload must have a new payload_id.
            assertTrue(copied.getLong("payload_id") != payload(original, name).getLong("payload_id"));
            // These id keys are expected to differ, so they are dropped before the remaining
            // values are compared as strings.
            copied.remove("payload_id");
            copied.remove("config_data_item");
            copied.remove("CONFIG_DATA_ITEM_ID");
            for (String key : copied.keySet()) {
                assertEquals(name + "." + key, String.valueOf(payload(original, name).get(key)), String.valueOf(copied.get(key)));
            }
        }

        // A trashed profile disappears from the default listing and appears only when the second
        // argument is "true".
        controller.moveToTrash(cloneId, null);
        List<Object> listed = ids(controller.getProfiles(null, null, null));
        assertTrue(listed.contains(profileId) && !listed.contains(cloneId));
        assertEquals(Arrays.asList(cloneId), ids(controller.getProfiles(null, "true", null)));

        // deleteProfile removes the clone from the trash and from getProfile, while the original
        // keeps its three payloads.
        controller.deleteProfile(cloneId);
        assertEquals(0, ids(controller.getProfiles(null, "true", null)).size());
        assertStatus(Response.Status.NOT_FOUND, () -> controller.getProfile(cloneId));
        assertStatus(Response.Status.NOT_FOUND, () -> controller.getProfile(9999L));
        assertEquals(3, controller.getProfile(profileId).getJSONArray("payloads").length());
    }

    @Test
    public void cloneCopiesEachItemOfAConfigurationOnce() throws Exception {
        insertSites();
        Long profileId = createProfile("Two items");
        // A second IE_SECURITY item beside the one from createProfile, differing in
        // SECURE_PROTOCOLS.
        controller.addPayload(profileId, body("{\"IE_SECURITY\":{\"PREVENT_OVERRIDE\":0,\"SECURE_PROTOCOLS\":2048}}"));
        // Two DEFENDER_APP_GUARD items in one call, each with its own proxy range and site.
        controller.addPayload(profileId, body("{\"DEFENDER_APP_GUARD\":[{\"PROXY_RANGE\":\"10.0.0.1\",\"SITE_ID\":[10]},{\"PROXY_RANGE\":\"10.0.0.2\",\"SITE_ID\":[20]}]}"));
        Long collectionId = ((JSONObject) controller.cloneProfile(profileId, null).getEntity()).getLong("COLLECTION_ID");

        // Shared join from a payload table through ConfigDataItem and CfgDataToCollection to the
        // clone's collection, sorted by the first selected column.
        String items = " JOIN ConfigDataItem i ON i.CONFIG_DATA_ITEM_ID = p.CONFIG_DATA_ITEM_ID JOIN CfgDataToCollection c ON c.CONFIG_DATA_ID = i.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ? ORDER BY 1";
        // Exactly 2048 and 2688, each once; an item copied twice would show here as a repeated
        // value.
        assertEquals(Arrays.asList(2048, 2688), column("SELECT p.SECURE_PROTOCOLS FROM IESecurityPayload p" + items, collectionId));
        assertEquals(Arrays.asList("10.0.0.1:10", "10.0.0.2:20"), column("SELECT CONCAT(g.PROXY_RANGE, ':', d.SITE_ID) FROM DefenderConfigDataItemRelation p"
                + " JOIN DefenderApplicationGaurd g ON g.DEFENDER_APP_GAURD_ID = p.DEFENDER_APP_GAURD_ID JOIN DefenderAppGaurdDomains d ON d.DEFENDER_APP_GAURD_ID = g.DEFENDER_APP_GAURD_ID" + items, collectionId));
    }

    /**
     * MERGE ... KEY upserts, so several tests can call this without duplicate-key errors; site 10
     * is backed by web domain 10 and site 20 by group 20.
     */
    static void insertSites() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            conn.createStatement().execute("MERGE INTO Sites (SITE_ID, SITE_TYPE) KEY(SITE_ID) VALUES (10, 8), (20, 64)");
            conn.createStatement().execute("MERGE INTO WebDomains (WEB_DOMAIN_ID, WEB_DOMAIN_NAME, CUSTOMER_ID) KEY(WEB_DOMAIN_ID) VALUES (10, 'example.com', 1)");
            conn.createStatement().execute("MERGE INTO WebDomainGroup (GROUP_ID, GROUP_NAME) KEY(GROUP_ID) VALUES (20, 'Intranet')");
        }
    }

    /**
     * Formats each entry of sites as type:id:name, joined by spaces. For example, CHROME_SIGNIN
     * with SITE_ID [20,10] gives "group:20:Intranet webdomain:10:example.com", which keeps the
     * request order.
     */
    static String sites(JSONObject payload) {
        StringBuilder sites = new StringBuilder();
        for (Object site : payload.getJSONArray("sites")) {
            JSONObject json = (JSONObject) site;
            sites.append(json.getString("type")).append(':').append(json.get("id")).append(':').append(json.getString("name")).append(' ');
        }
        return sites.toString().trim();
    }

    @Test
    public void formBeansWithoutHandlerKeepValues() throws Exception {
        insertSites();
        // A single create call carries seven config payloads in payloads, with none added through
        // addPayload.
        JSONObject created = (JSONObject) controller.addProfile(body("{\"profile_name\":\"Beans\",\"profile_type\":64210,\"payloads\":{"
                + "\"IE_ADDON\":{\"DISABLE_TOOLBARS\":1,\"RESTRICT_ACTIVEX_INSTALL\":0},"
                + "\"CHROME_SIGNIN\":{\"BROWSER_SIGNIN\":2,\"SITE_ID\":[20,10]},"
                + "\"DEFENDER_APP_GUARD\":{\"ALLOW_SESSION_PERSISTENCE\":1,\"PROXY_RANGE\":\"10.0.0.1-10.0.0.9\",\"SITE_ID\":[10]},"
                + "\"WEB_SANDBOXING\":{\"SITE_ID\":[20]},"
                + "\"FIREFOX_URL_ACCESS\":{\"URL_WHITELIST\":20},"
                + "\"DEFAULT_EXTENSION\":{},"
                + "\"IE_ZONES\":{\"ZONE_SETTINGS\":{\"INTRANET_SETTINGS\":{\"AUTOMATIC_INTRANET_DETECTION\":1},\"SITE_ID\":[[20],[],[],[]],\"ACTIVE_SCRIPTING\":[0,1,3,3]},"
                + "\"GENERAL_SETTINGS\":{\"RESTRICT_SITE_MODIFICATION\":1,\"RESTRICT_POLICY_MODIFICATION\":0}}}}")).getEntity();
        JSONObject profile = controller.getProfile(created.getLong("PROFILE_ID"));
        assertEquals(7, profile.getJSONArray("payloads").length());
        assertEquals(1, payload(profile, "IE_ADDON").getInt("DISABLE_TOOLBARS"));
        assertEquals(0, payload(profile, "IE_ADDON").getInt("RESTRICT_ACTIVEX_INSTALL"));
        assertEquals(2, payload(profile, "CHROME_SIGNIN").getInt("BROWSER_SIGNIN"));
        assertEquals("group:20:Intranet webdomain:10:example.com", sites(payload(profile, "CHROME_SIGNIN")));
        JSONObject defender = payload(profile, "DEFENDER_APP_GUARD");
        assertEquals("10.0.0.1-10.0.0.9", defender.getString("PROXY_RANGE"));
        assertEquals(1, defender.getInt("ALLOW_SESSION_PERSISTENCE"));
        assertEquals("webdomain:10:example.com", sites(defender));
        assertEquals("group:20:Intranet", sites(payload(profile, "WEB_SANDBOXING")));
        // URL_WHITELIST 20 is read back as an object naming group 20.
        assertEquals("Intranet", payload(profile, "FIREFOX_URL_ACCESS").getJSONObject("URL_WHITELIST").getString("name"));
        assertTrue(payload(profile, "DEFAULT_EXTENSION").getLong("payload_id") > 0);
        // The four-element zone arrays are split into zone1 to zone4: ACTIVE_SCRIPTING [0,1,3,3]
        // gives zone1 0 and zone4 3, and SITE_ID [[20],[],[],[]] puts group 20 in zone1.
        JSONObject zones = payload(profile, "IE_ZONES").getJSONObject("zone_settings");
        assertEquals(0, zones.getJSONObject("zone1").getInt("ACTIVE_SCRIPTING"));
        assertEquals(3, zones.getJSONObject("zone4").getInt("ACTIVE_SCRIPTING"));
        assertEquals("Intranet", zones.getJSONObject("zone1").getJSONArray("site_id").getJSONObject(0).getString("group_name"));
        assertEquals(1, zones.getJSONObject("zone1").getJSONObject("intranet_settings").getInt("AUTOMATIC_INTRANET_DETECTION"));
        assertEquals(1, payload(profile, "IE_ZONES").getJSONObject("general_settings").getInt("RESTRICT_SITE_MODIFICATION"));
    }

    /**
     * Returns every payload with the given config name, in listed order, where payload returns
     * only the first.
     */
    static List<JSONObject> payloads(JSONObject profile, String configName) {
        List<JSONObject> items = new ArrayList<>();
        for (Object payload : profile.getJSONArray("payloads")) {
            if (((JSONObject) payload).getString("config_name").equals(configName)) {
                items.add((JSONObject) payload);
            }
        }
        return items;
    }

    /** A second bookmarks item and a second add-on management item join the stored configuration beside the first. */
    @Test
    public void secondBookmarksAndAddOnItemsJoinTheFirst() throws Exception {
        // Binaries and native hosts that the add-on payloads below refer to.
        sql("MERGE INTO Binaries (BINARY_ID, BINARY_TYPE) KEY(BINARY_ID) VALUES (9201, 7), (9202, 7), (9203, 7)");
        sql("MERGE INTO NativeMessagingHosts (ID, NAME, CUSTOMER_ID) KEY(ID) VALUES (9301, 'com.example.one', 1), (9302, 'com.example.two', 1)");
        Long bookmarksId = ((JSONObject) controller.addProfile(body("{\"profile_name\":\"Win\",\"profile_type\":64950,\"platform_type\":1}")).getEntity()).getLong("PROFILE_ID");
        controller.addPayload(bookmarksId, body("{\"BOOKMARKS\":{\"bookmark_bar_enabled\":1,\"bookmarks\":[{\"name\":\"Intranet\",\"url\":\"https://intranet.example.com/home\"}]}}"));
        // A second BOOKMARKS item is added as its own payload beside the first, not merged into
        // it.
        controller.addPayload(bookmarksId, body("{\"BOOKMARKS\":{\"bookmark_bar_enabled\":0,\"bookmarks\":[{\"name\":\"Wiki\",\"url\":\"https://wiki.example.com\"}]}}"));
        List<JSONObject> bookmarks = payloads(controller.getProfile(bookmarksId), "BOOKMARKS");
        assertEquals(2, bookmarks.size());
        // Lower-case request keys come back upper-case, e.g. bookmarks as BOOKMARKS and name as
        // NAME.
        assertEquals("Intranet", bookmarks.get(0).getJSONArray("BOOKMARKS").getJSONObject(0).getString("NAME"));
        assertEquals("Wiki", bookmarks.get(1).getJSONArray("BOOKMARKS").getJSONObject(0).getString("NAME"));
        assertEquals(0, bookmarks.get(1).getInt("BOOKMARK_BAR_ENABLED"));

        Long addOnsId = ((JSONObject) controller.addProfile(body("{\"profile_name\":\"Add-ons\",\"profile_type\":64125,\"platform_type\":1}")).getEntity()).getLong("PROFILE_ID");
        controller.addPayload(addOnsId, body("{\"ADDON_MANAGEMENT\":{\"binary_permission\":2,\"binary_ids\":[9201,9202],\"native_hosts\":{\"native_ids\":[9301],\"native_permission\":1}}}"));
        // A second ADDON_MANAGEMENT item; its binaries and native hosts stay separate from the
        // first item's.
        controller.addPayload(addOnsId, body("{\"ADDON_MANAGEMENT\":{\"binary_permission\":1,\"binary_ids\":[9203],\"native_hosts\":{\"native_ids\":[9302],\"native_permission\":0}}}"));
        List<JSONObject> addOns = payloads(controller.getProfile(addOnsId), "ADDON_MANAGEMENT");
        assertEquals(2, addOns.size());
        assertTrue(new JSONArray("[9201,9202]").similar(addOns.get(0).getJSONArray("BINARY_IDS")));
        assertTrue(new JSONArray("[9301]").similar(addOns.get(0).getJSONObject("NATIVE_HOSTS").getJSONArray("NATIVE_IDS")));
        assertTrue(new JSONArray("[9203]").similar(addOns.get(1).getJSONArray("BINARY_IDS")));
        assertTrue(new JSONArray("[9302]").similar(addOns.get(1).getJSONObject("NATIVE_HOSTS").getJSONArray("NATIVE_IDS")));
        assertEquals(0, addOns.get(1).getJSONObject("NATIVE_HOSTS").getInt("NATIVE_PERMISSION"));
    }

    @Test
    public void deletePayloadAndAddToExistingConfiguration() throws Exception {
        Long profileId = createProfile("Payloads");
        Long ieSecurityId = payload(controller.getProfile(profileId), "IE_SECURITY").getLong("payload_id");
        // An array form with one item adds a fourth payload to the existing IE_SECURITY
        // configuration.
        controller.addPayload(profileId, body("{\"IE_SECURITY\":[{\"PREVENT_OVERRIDE\":0}]}"));
        JSONObject profile = controller.getProfile(profileId);
        assertEquals(4, profile.getJSONArray("payloads").length());
        // There is still one ConfigData row with CONFIG_ID 64130 for the collection, so the item
        // joined the existing configuration instead of creating a second.
        assertEquals(1L, sql("SELECT COUNT(*) FROM ConfigData d JOIN CfgDataToCollection c ON c.CONFIG_DATA_ID = d.CONFIG_DATA_ID WHERE d.CONFIG_ID = 64130 AND c.COLLECTION_ID = ?",
                profile.getLong("COLLECTION_ID")));

        controller.deletePayload(profileId, ieSecurityId);
        assertEquals(3, controller.getProfile(profileId).getJSONArray("payloads").length());
        // Once the payload is deleted, both a second delete and a modify of it give NOT_FOUND.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(profileId, ieSecurityId));
        assertStatus(Response.Status.NOT_FOUND, () -> controller.modifyPayload(profileId, ieSecurityId, body("{\"ENABLED\":0}")));
    }
}
