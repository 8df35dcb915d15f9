/*
 * Tests JavaRulesManagerController against a temporary client-data directory. setUp points the
 * host properties at it and seeds two sites with web domains. The test then creates a profile for
 * those domains, reads and lists it, and publishes it. It opens the signed DeploymentRuleSet.jar
 * written under that directory and finally checks which payload deletions are accepted. The
 * directory and the seeded rows are shared by the whole class.
 */
package com.me.bmp.server.api.controller.javarulesmanager;

import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.controller.TestUriInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class JavaRulesManagerControllerTest {

    static File clientData;
    JavaRulesManagerController controller = new JavaRulesManagerController();

    @BeforeClass
    public static void setUp() throws Exception {
        clientData = Files.createTempDirectory("client-data").toFile();
        System.setProperty("host.client_data_parent_dir", clientData.getPath());
        // The keystore directory also lives inside the temporary directory.
        System.setProperty("bsp.keystore.dir", new File(clientData, "keystore").getPath());
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.createStatement().execute("INSERT INTO Sites (SITE_ID, SITE_TYPE) VALUES (11, 8), (12, 8)");
            // Domain 11 has PROTOCOL 2 and domain 12 has PROTOCOL 1; the ruleset check below
            // expects 11 as an https location.
            c.createStatement().execute("INSERT INTO WebDomains (WEB_DOMAIN_ID, WEB_DOMAIN_NAME, PROTOCOL, CUSTOMER_ID) VALUES "
                    + "(11, 'applets.example.com', 2, 1), (12, 'erp.example.com', 1, 1)");
        }
    }

    @Test
    public void createReadListPublishSignedJarAndDeletePayload() throws Exception {
        // One rule: run permission, version SECURE-1.8, a block message, and a single URL entry
        // that refers to both domains.
        JSONObject payload = new JSONObject().put("permission", "run").put("java_version", "SECURE-1.8").put("block_message", "Blocked by IT")
                .put("urls", new JSONArray().put(new JSONObject().put("webdomain_ids", new JSONArray().put(11).put(12))));
        // toMap turns the JSON into nested maps and lists, the shape the controller takes as a
        // request body.
        Map body = new JSONObject().put("jrm_profile_name", "Applets").put("jrm_payloads", payload).toMap();
        JSONObject created = (JSONObject) controller.addProfile(body).getEntity();
        long profileId = created.getLong("jrm_profile_id");

        JSONObject read = controller.getProfile(profileId);
        assertEquals("Applets", read.getString("jrm_profile_name"));
        // Reading back uses upper-case column-style keys, unlike the lower-case request keys.
        JSONObject settings = read.getJSONArray("jrm_payloads").getJSONObject(0);
        assertEquals("Blocked by IT", settings.getString("BLOCK_MESSAGE"));
        JSONObject rule = settings.getJSONArray("RULES").getJSONObject(0);
        assertEquals("SECURE-1.8", rule.getString("JAVA_VERSION"));
        assertEquals("[11,12]", rule.getJSONArray("URLS").getJSONObject(0).getJSONArray("WEBDOMAIN_IDS").toString());

        JSONArray list = controller.getProfilesList(TestUriInfo.of("java_rules_manager")).getJSONArray("jrm");
        assertEquals(1, list.length());
        assertEquals("Applets", list.getJSONObject(0).getString("jrm_profile_name"));

        assertEquals(204, controller.publishProfile(profileId).getStatus());
        // The jar sits under the client-data directory at 1/JavaRulesManager/<collection id>, with
        // the collection id taken from the profile read above.
        File jarFile = new File(clientData, "1/JavaRulesManager/" + read.getLong("COLLECTION_ID") + "/DeploymentRuleSet.jar");
        // Opening with verify=true makes JarFile check signatures as entries are read.
        try (JarFile jar = new JarFile(jarFile, true)) {
            JarEntry entry = jar.getJarEntry("ruleset.xml");
            // The entry is read to the end first because JarEntry.getCodeSigners reports signers
            // only after the whole entry has been read.
            String ruleset = new String(jar.getInputStream(entry).readAllBytes(), "UTF-8");
            assertTrue(ruleset, ruleset.contains("<id location=\"https://applets.example.com\"/>")
                    && ruleset.contains("<action permission=\"run\" version=\"SECURE-1.8\"/>")
                    && ruleset.contains("<message>Blocked by IT</message>"));
            assertNotNull("signed", entry.getCodeSigners());
        }
        // Republishing is refused with CONFLICT.
        assertStatus(Response.Status.CONFLICT, () -> controller.publishProfile(profileId));

        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(profileId, 999L));
        // A second profile, built from the same body under a new name, supplies a payload id that
        // exists but belongs to another profile.
        JSONObject other = (JSONObject) controller.addProfile(new JSONObject(body).put("jrm_profile_name", "Other").toMap()).getEntity();
        long otherPayload = other.getJSONArray("jrm_payloads").getJSONObject(0).getLong("payload_id");
        // A payload of another profile is treated as not found rather than deleted.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(profileId, otherPayload));
        assertEquals(204, controller.deletePayload(profileId, settings.getLong("payload_id")).getStatus());
        assertEquals(0, controller.getProfile(profileId).getJSONArray("jrm_payloads").length());
    }
}
