/*
 * Creates browser router profiles through BrowserRouterController, publishes them into
 * BrowserRouter.xml and BrowserRouter.json under a temporary client-data folder, and reads those
 * files back. Seeded sites 11 to 13 are web domains (protocol 1 is written as http, protocol 2 as
 * https), and site 20 is a group that holds 12. The second test changes the group's members and
 * expects the published JSON to be rewritten. It relies on the listeners that
 * SiteGroupListenerRegistrar registers in setUp.
 */
package com.me.bmp.server.api.controller.browserrouter;

import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.controller.TestUriInfo;
import com.me.bmp.server.api.controller.webdomains.group.WebDomainGroupsController;
import com.me.bmp.server.onpremise.sites.SiteGroupListenerRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserRouterControllerTest {

    /**
     * Temporary folder the server writes published files into; it is shared by both tests.
     */
    static File clientData;
    BrowserRouterController controller = new BrowserRouterController();

    @BeforeClass
    public static void setUp() throws Exception {
        clientData = Files.createTempDirectory("client-data").toFile();
        // Points file output at the temporary folder. Files land in
        // 1/BrowserRouter/<COLLECTION_ID>/ inside it, where 1 is the customer.
        System.setProperty("host.client_data_parent_dir", clientData.getPath());
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.createStatement().execute("INSERT INTO Sites (SITE_ID, SITE_TYPE) VALUES (11, 8), (12, 8), (13, 8), (20, 64)");
            c.createStatement().execute("INSERT INTO WebDomains (WEB_DOMAIN_ID, WEB_DOMAIN_NAME, PROTOCOL, CUSTOMER_ID) VALUES "
                    + "(11, 'intranet.example.com', 1, 1), (12, 'legacy.example.com', 2, 1), (13, 'hr.example.com', 1, 1)");
            c.createStatement().execute("INSERT INTO WebDomainGroup VALUES (20, 'Legacy apps')");
            c.createStatement().execute("INSERT INTO WebDomainGroupMapping VALUES (20, 12)");
        }
        // Called with null because no servlet context exists here. Group changes only reach the
        // published file after these listeners are registered.
        new SiteGroupListenerRegistrar().contextInitialized(null);
    }

    /**
     * Builds one payload: open in IE11, Enterprise mode, and a single URL entry with the given
     * site ids and doc type IE8. It is passed as the Map that Jersey would deliver.
     */
    private JSONObject create(String name, JSONArray siteIds) throws Exception {
        JSONObject payload = new JSONObject().put("open_in", "IE11").put("browser_mode", "Enterprise")
                .put("urls", new JSONArray().put(new JSONObject().put("webdomain_ids", siteIds).put("doc_type", "IE8")));
        Map body = new JSONObject().put("router_profile_name", name).put("router_payloads", payload).toMap();
        return (JSONObject) controller.addProfile(body).getEntity();
    }

    private String routerFile(JSONObject profile, String name) throws Exception {
        // The profile JSON must carry COLLECTION_ID; both the created and the read profile are
        // used this way.
        File file = new File(clientData, "1/BrowserRouter/" + profile.getLong("COLLECTION_ID") + "/" + name);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void createReadListPublishAndDeletePayload() throws Exception {
        JSONObject created = create("Legacy sites", new JSONArray().put(11).put(12));
        long profileId = created.getLong("router_profile_id");
        JSONObject read = controller.getProfile(profileId);
        assertEquals("Legacy sites", read.getString("router_profile_name"));
        JSONObject payload = read.getJSONArray("router_payload").getJSONObject(0);
        assertEquals("IE11", payload.getString("OPEN_IN"));
        // Site ids come back in the order they were sent.
        assertEquals("[11,12]", payload.getJSONArray("URLS").getJSONObject(0).getJSONArray("WEBDOMAIN_IDS").toString());

        JSONArray list = controller.getProfilesList(TestUriInfo.of("browser_router", "search", "Legacy")).getJSONArray("browser_router");
        assertEquals(1, list.length());
        assertEquals(profileId, list.getJSONObject(0).getLong("browser_router_id"));

        assertEquals(204, controller.publishProfile(profileId).getStatus());
        String xml = routerFile(read, "BrowserRouter.xml");
        assertTrue(xml, xml.contains("<site url=\"http://intranet.example.com\">") && xml.contains("<compat-mode>IE8</compat-mode>") && xml.contains("<open-in>IE11</open-in>"));
        JSONArray urls = new JSONObject(routerFile(read, "BrowserRouter.json")).getJSONArray("UrlsToRoute");
        // The second URL is the protocol-2 domain, so it comes out as https; the JSON entries
        // carry no doc_type.
        assertEquals("https://legacy.example.com", urls.getJSONObject(1).getString("url"));
        assertFalse(urls.getJSONObject(0).has("doc_type"));
        assertStatus(Response.Status.CONFLICT, () -> controller.publishProfile(profileId));

        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(profileId, 999L));
        long otherPayload = create("Other sites", new JSONArray().put(13)).getJSONArray("router_payload").getJSONObject(0).getLong("payload_id");
        // A payload that belongs to another profile is refused with 404, just like an unknown
        // payload id.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(profileId, otherPayload));
        assertEquals(204, controller.deletePayload(profileId, payload.getLong("payload_id")).getStatus());
        // After the delete, the profile still exists but has no payloads.
        assertEquals(0, controller.getProfile(profileId).getJSONArray("router_payload").length());
        assertStatus(Response.Status.NOT_FOUND, () -> controller.publishProfile(999L));
    }

    @Test
    public void changingAGroupRegeneratesThePublishedRouterFile() throws Exception {
        JSONObject created = create("Group routing", new JSONArray().put(20));
        long profileId = created.getLong("router_profile_id");
        controller.publishProfile(profileId);
        // Routing to group 20 publishes its member domain, legacy.example.com.
        assertTrue(routerFile(created, "BrowserRouter.json").contains("legacy.example.com"));

        WebDomainGroupsController groups = new WebDomainGroupsController();
        // Replacing the group's members with site 13 rewrites the already published file without
        // another publish call.
        assertEquals(204, groups.setWebDomains(20L, Map.of("web_domain_ids", List.of(13))).getStatus());
        String json = routerFile(created, "BrowserRouter.json");
        assertTrue(json, json.contains("http://hr.example.com") && !json.contains("legacy.example.com"));

        // An unknown group gives 404. An unknown domain id (77) in the list gives 400, and so does
        // a body without web_domain_ids.
        assertStatus(Response.Status.NOT_FOUND, () -> groups.setWebDomains(99L, Map.of("web_domain_ids", List.of(13))));
        assertStatus(Response.Status.BAD_REQUEST, () -> groups.setWebDomains(20L, Map.of("web_domain_ids", List.of(13, 77))));
        assertStatus(Response.Status.BAD_REQUEST, () -> groups.setWebDomains(20L, Map.of()));
    }
}
