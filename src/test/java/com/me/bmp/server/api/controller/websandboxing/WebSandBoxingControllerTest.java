/*
 * Checks the web sandboxing payload end to end: ProfilesController creates a profile whose payload
 * names sites, reads it back and lists it, then WebSandBoxingController publishes it as an HTML
 * page under a temporary client data directory. The sites seeded once in sites() are shared by
 * every test, and the publish step resolves a group site to its member domains. A second publish
 * is refused, and deleting the payload leaves the profile empty.
 */
package com.me.bmp.server.api.controller.websandboxing;

import static com.me.bmp.TestDb.column;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static com.me.bmp.server.api.controller.TestApi.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.controller.profiles.ProfilesController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sandboxing profiles are made, read, listed and their payloads deleted by ProfilesController, published here. */
public class WebSandBoxingControllerTest {

    /**
     * Static so that sites() can create it before any instance exists and the publish test can
     * find the written page under it.
     */
    static Path clientData;
    ProfilesController profiles = new ProfilesController();
    WebSandBoxingController controller = new WebSandBoxingController();

    /** A web domain (101) and a group (103) holding another web domain (104). */
    @BeforeClass
    public static void sites() throws Exception {
        clientData = Files.createTempDirectory("client-data");
        // The property is set before any test runs, so every publish in this class writes under
        // the temporary directory.
        System.setProperty("host.client_data_parent_dir", clientData.toString());
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // Only the rows of type 8 also get WebDomains rows, and only the row of type 64 gets a
            // WebDomainGroup row.
            conn.createStatement().execute("INSERT INTO Sites (SITE_ID, SITE_TYPE) VALUES (101, 8), (103, 64), (104, 8)");
            conn.createStatement().execute("INSERT INTO WebDomains (WEB_DOMAIN_ID, WEB_DOMAIN_NAME, PROTOCOL, CUSTOMER_ID) VALUES (101, 'mail.example.com', 2, 1), (104, 'bank.example.com', 2, 1)");
            conn.createStatement().execute("INSERT INTO WebDomainGroup (GROUP_ID, GROUP_NAME) VALUES (103, 'Finance')");
            // Puts domain 104 in group 103, so a payload naming only 103 still reaches
            // bank.example.com.
            conn.createStatement().execute("INSERT INTO WebDomainGroupMapping (GROUP_ID, WEB_DOMAIN_ID) VALUES (103, 104)");
        }
    }

    @Test
    public void createReadListPublishAndDeletePayload() throws Exception {
        JSONObject created = (JSONObject) profiles.addProfile(body("{\"profile_name\":\"Isolate\",\"profile_type\":64210,"
                + "\"payloads\":{\"web_sandboxing\":{\"site_id\":[101,103]}}}")).getEntity();
        Long profileId = created.getLong("PROFILE_ID");
        JSONObject payload = profiles.getProfile(profileId).getJSONArray("payloads").getJSONObject(0);
        assertEquals("group:Finance webdomain:https://mail.example.com", payload.getJSONArray("sites").getJSONObject(0).getString("type") + ":"
                + payload.getJSONArray("sites").getJSONObject(0).getString("name") + " " + payload.getJSONArray("sites").getJSONObject(1).getString("type") + ":"
                + payload.getJSONArray("sites").getJSONObject(1).getString("name"));
        // The search text "isol" finds the profile named "Isolate", so the match ignores case and
        // takes part of the name.
        assertEquals(profileId.longValue(), profiles.getProfiles("64210", null, "isol").getJSONArray("profiles").getJSONObject(0).getLong("profile_id"));

        assertEquals(204, controller.publishAddons(profileId).getStatus());
        // The page is at <client data>/1/WebSandBoxing/<collection id>/WebSandBoxing.html, keyed
        // by the collection the new profile got.
        Path html = Paths.get(clientData.toString(), "1", "WebSandBoxing", String.valueOf(created.getLong("COLLECTION_ID")), "WebSandBoxing.html");
        String page = new String(Files.readAllBytes(html), StandardCharsets.UTF_8);
        // mail.example.com is named directly, while bank.example.com only appears because group
        // 103 was expanded to its members.
        assertTrue(page, page.contains("<li>https://mail.example.com</li>") && page.contains("<li>https://bank.example.com</li>"));
        // Publishing the same profile again gives 409 rather than writing the page a second time.
        assertStatus(Response.Status.CONFLICT, () -> controller.publishAddons(profileId));

        Long payloadId = payload.getLong("payload_id");
        profiles.deletePayload(profileId, payloadId);
        assertEquals(0, profiles.getProfile(profileId).getJSONArray("payloads").length());
        // Once the payload is gone, deleting the same payload id again gives 404.
        assertStatus(Response.Status.NOT_FOUND, () -> profiles.deletePayload(profileId, payloadId));
    }

    @Test
    public void cloneKeepsEachPayloadsSites() throws Exception {
        Long profileId = ((JSONObject) profiles.addProfile(body("{\"profile_name\":\"Two sandboxes\",\"profile_type\":64210,"
                + "\"payloads\":{\"web_sandboxing\":[{\"site_id\":[101]},{\"site_id\":[103]}]}}")).getEntity()).getLong("PROFILE_ID");
        Long collectionId = ((JSONObject) profiles.cloneProfile(profileId, null).getEntity()).getLong("COLLECTION_ID");
        // The windowed COUNT gives the number of sites per sandboxing config, so "1:101" and
        // "1:103" mean the clone has two configs holding one site each.
        assertEquals(Arrays.asList("1:101", "1:103"), column("SELECT CONCAT(COUNT(*) OVER (PARTITION BY r.WEB_SANDBOXING_ID), ':', s.SITE_ID) FROM WebSandBoxingConfigRel r"
                + " JOIN WebSandBoxingSiteRelation s ON s.WEB_SANDBOXING_ID = r.WEB_SANDBOXING_ID JOIN ConfigDataItem i ON i.CONFIG_DATA_ITEM_ID = r.CONFIG_DATA_ITEM_ID"
                + " JOIN CfgDataToCollection c ON c.CONFIG_DATA_ID = i.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ? ORDER BY 1", collectionId));
    }

    @Test
    public void refusesUnknownSitesAndProfiles() throws Exception {
        assertStatus(Response.Status.BAD_REQUEST, () -> profiles.addProfile(body("{\"profile_name\":\"Unknown site\",\"profile_type\":64210,"
                + "\"payloads\":{\"web_sandboxing\":{\"site_id\":[101,999]}}}")));
        // Profile 9999 does not exist.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.publishAddons(9999L));
    }
}
