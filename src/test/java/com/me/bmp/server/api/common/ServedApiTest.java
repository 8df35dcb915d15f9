package com.me.bmp.server.api.common;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.me.bmp.server.agent.message.BMPAgentMessageServlet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST API as web.xml serves it (Jersey at /api/* with BSPControllerLoader, the agent servlet
 * at /agent/message), on inventory the devices report through the agent path.
 */
public class ServedApiTest {

    /**
     * Created and started once in start and stopped in stop, so all tests share one server and one
     * database state.
     */
    private static Server server;
    /**
     * Only known after the server starts, because port 0 lets the operating system pick the port.
     */
    private static String base;
    /**
     * Response code of the most recent http call; each call overwrites it.
     */
    private static int status;

    /**
     * Agent AssetScan message with three holes: %d is the resource id, and the two %s fill the
     * insides of the BrowserDetails and ExtensionDetails arrays, so callers pass comma-joined
     * objects without the brackets.
     */
    private static final String SCAN = "{'Message':{'MessageType':'AssetScan'},'RESOURCE_ID':%d,'MessageData':{'UserName':'alice','BrowserType':1,"
            + "'BrowserDetails':[%s],'ExtensionDetails':[%s]}}";
    /**
     * The extension with Id 'aaa' is reported by 501, 502 and 509, so the counts show whether the
     * customer-2 device 509 is kept out: Adblock comes out as 2, not 3.
     */
    private static final String ADBLOCK = "{'Id':'aaa','ExtensionName':'Adblock','Version':'1.0','Type':'extension','State':'enabled','ExtensionInstallType':'normal'}";

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks for any free port; the real port is read back from the connector once the
        // server has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder jersey = context.addServlet(ServletContainer.class, "/api/*");
        // Names the JAX-RS Application class, so Jersey builds its resources from
        // BSPControllerLoader.
        jersey.setInitParameter("javax.ws.rs.Application", BSPControllerLoader.class.getName());
        context.addServlet(BMPAgentMessageServlet.class, "/agent/message");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();

        // 501 and 502 are managed devices of customer 1, 503 is an unmanaged device of customer 1,
        // and 509 belongs to customer 2. With that mix, managed=true gives Chrome:2, the
        // unfiltered list gives Chrome:3, and 509 never shows in any count.
        addDevice(501, 1, true);
        addDevice(502, 1, true);
        addDevice(503, 1, false);
        addDevice(509, 2, true);
        // 501 reports Chrome 120 and a browser of type 4 (Edge in the results), plus Adblock and
        // the admin-installed hosted app Docs.
        scan(501, "{'BrowserType':1,'ProductVersion':'120.0.6099.71'},{'BrowserType':4,'ProductVersion':'119.0.2151.97'}",
                ADBLOCK + ",{'Id':'bbb','ExtensionName':'Docs','Version':'2.0','Type':'hosted_app','State':'enabled','ExtensionInstallType':'admin'}");
        scan(502, "{'BrowserType':1,'ProductVersion':'121.0.6167.85'}", ADBLOCK);
        // 503, the unmanaged device, is the only one with the theme, so the Theme counts come only
        // from it.
        scan(503, "{'BrowserType':1,'ProductVersion':'121.0.6167.85'}",
                "{'Id':'ccc','ExtensionName':'Theme','Version':'3.0','Type':'theme','State':'enabled','ExtensionInstallType':'normal'}");
        scan(509, "{'BrowserType':1,'ProductVersion':'121.0.6167.85'}", ADBLOCK);

        // Plugins as the inventory keeps them: Flash on 501 (unsigned) and 502 in Chrome, Java on 501 in Edge.
        sql("INSERT INTO PluginGroups VALUES (9001, 'NPAPI', '{guid-1}', 1), (9011, 'ActiveX', '{guid-2}', 1)");
        sql("INSERT INTO PluginVersionGroups VALUES (9002, 9001, 'Flash', '32'), (9012, 9011, 'Java', '8')");
        sql("INSERT INTO PluginDetails VALUES (9003, 9002, '32.0.0.465', 1), (9013, 9012, '8.0.3910', 1)");
        sql("INSERT INTO ResourceToPluginRel VALUES (1, 501, 9003, 'Unsigned'), (2, 502, 9003, 'Signed'), (3, 501, 9013, 'Unsigned')");
        // The first column matches the relation ids above: rows 1 and 2 tie Flash on 501 and 502
        // to browser 1, and row 3 ties Java on 501 to browser 4. That yields plugin_count 2,
        // signed_count 1 (row 2), unsigned_count 2 (rows 1 and 3) and computer_count 2 (501 and
        // 502).
        sql("INSERT INTO ResourceToBrowserPluginRel VALUES (1, 1, 'enabled'), (2, 1, 'enabled'), (3, 4, 'disabled')");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Inserts the four rows a device needs. managed picks MANAGED_STATUS 61, otherwise 21, and the
     * managed=true filter keeps only the 61 devices. The user name 'alice' matches the UserName
     * inside SCAN.
     */
    private static void addDevice(long resourceId, long customerId, boolean managed) throws Exception {
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (?, ?, ?)", resourceId, "pc-" + resourceId, customerId);
        sql("INSERT INTO ManagedComputer VALUES (?, 61)", resourceId);
        sql("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (?, ?, 22)", resourceId, managed ? 61 : 21);
        sql("INSERT INTO UsersInComputer (MANAGED_RESOURCE_ID, NAME) VALUES (?, 'alice')", resourceId);
    }

    private static void scan(long resourceId, String browsers, String extensions) throws Exception {
        // For example, scan(502, "{'BrowserType':1,...}", ADBLOCK) fills SCAN with RESOURCE_ID 502
        // and one-element browser and extension arrays.
        agent(String.format(SCAN, resourceId, browsers, extensions));
    }

    private static void agent(String message) throws Exception {
        // The message is URL-encoded into the single form field zoho-inputstream, so its quotes
        // and braces reach the servlet unchanged.
        http("POST", "/agent/message", "application/x-www-form-urlencoded", "zoho-inputstream=" + URLEncoder.encode(message, "UTF-8"));
        // Setup stops at once if the agent servlet rejects a message, rather than failing later on
        // wrong counts.
        assertEquals(200, status);
    }

    /**
     * Sends one request and returns the body as a string, with the status code kept in status.
     * Content-Type and a body are sent only when body is non-null, so GET calls pass null for
     * both.
     */
    private static String http(String method, String path, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, so the status is known before
        // choosing which stream to read.
        status = c.getResponseCode();
        // For 4xx and 5xx replies, HttpURLConnection.getInputStream throws, so the error stream
        // holds the JSON error body instead.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // getErrorStream can return null when the reply has no body; that case yields "".
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject get(String path) throws Exception {
        // Every GET body, including error replies, is parsed as a JSON object; an empty or
        // non-object body makes JSONObject throw.
        return new JSONObject(http("GET", path, null, null));
    }

    /**
     * Joins each row's key value, adding ":" and the count when the row has computer_count. For
     * example, rows {Chrome, 2} and {Edge, 1} give "Chrome:2,Edge:1", rows without counts give
     * "pc-501,pc-502", and an empty array gives "". The server's row order is kept, so the
     * assertions also check sorting.
     */
    private static String names(JSONArray rows, String key) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            names.append(names.length() == 0 ? "" : ",").append(row.get(key)).append(row.has("computer_count") ? ":" + row.get("computer_count") : "");
        }
        return names.toString();
    }

    @Test
    public void browsersAreListedPerCustomerManagedOnlyAndSearched() throws Exception {
        assertEquals("Chrome:2,Edge:1", names(get("/api/browsers?managed=true").getJSONArray("browsers"), "browser_name"));
        // Without the filter the unmanaged 503 is counted too, so Chrome goes from 2 to 3. Edge
        // stays at 1 because only 501 reported it.
        assertEquals("Chrome:3,Edge:1", names(get("/api/browsers").getJSONArray("browsers"), "browser_name"));
        // The search is case-insensitive: "EDGE" still matches Edge.
        assertEquals("Edge:1", names(get("/api/browsers?search=EDGE").getJSONArray("browsers"), "browser_name"));
    }

    @Test
    public void aUserWithoutAllComputersSeesOnlyItsMappedComputers() throws Exception {
        // Maps the user to 502 only. With only the read role set, both endpoints narrow to that
        // device: Chrome:1, and plugin_count 1 since only Flash is on 502. The finally block
        // clears the role, but the mapping row stays for later tests.
        sql("INSERT INTO UserResourceMapping VALUES (1, 502)");
        System.setProperty("host.user.roles", "BSPInventory_Read");
        try {
            assertEquals("Chrome:1", names(get("/api/browsers").getJSONArray("browsers"), "browser_name"));
            assertEquals(1, get("/api/plugins/summary").getInt("plugin_count"));
        } finally {
            System.clearProperty("host.user.roles");
        }
    }

    @Test
    public void aBrowserHasItsVersionsExtensionsAndPlugins() throws Exception {
        JSONObject chrome = get("/api/browsers/1");
        assertEquals("Google Chrome", chrome.getString("display_name"));
        assertEquals(3, chrome.getInt("computer_count"));
        // Versions are sorted by computer count: 121 is on 502 and 503 (509 is excluded as
        // customer 2), and 120 is only on 501.
        assertEquals("121.0.6167.85:2,120.0.6099.71:1", names(chrome.getJSONArray("versions"), "version"));

        // Adblock is on 501 and 502, Docs on 501 and Theme on 503, across all of customer 1's
        // devices, managed or not.
        assertEquals("Adblock:2,Docs:1,Theme:1", names(get("/api/browsers/1/extensions").getJSONArray("extensions"), "extension_name"));
        assertEquals("Theme:1", names(get("/api/browsers/1/extensions?type=theme").getJSONArray("extensions"), "extension_name"));
        // Browser 4 has no extension rows, yet the reply is an empty array rather than a 404.
        assertEquals("", names(get("/api/browsers/4/extensions").getJSONArray("extensions"), "extension_name"));

        assertEquals("Flash:2", names(get("/api/browsers/1/plugins").getJSONArray("plugins"), "plugin_name"));
        // The type parameter matches the plugin group's type column; Java is in the ActiveX group
        // and is linked to browser 4 only through relation row 3.
        assertEquals("Java:1", names(get("/api/browsers/4/plugins?type=ActiveX").getJSONArray("plugins"), "plugin_name"));
    }

    @Test
    public void anUnknownBrowserOrPluginGivesNotFound() throws Exception {
        // None of these ids were seeded. Passing the path as the assertion message names the
        // endpoint that failed.
        for (String path : new String[]{"/api/browsers/99", "/api/browsers/99/extensions", "/api/browsers/99/compliance", "/api/plugins/424242"}) {
            JSONObject error = get(path);
            assertEquals(path, 404, status);
            assertEquals("404", error.getString("error_code"));
        }
    }

    @Test
    public void enablingTheAddOnCreatesTheComplianceProfilesOnceAndABrowserShowsItsCompliance() throws Exception {
        http("POST", "/api/addons/enable", "application/json", "{}");
        // Calling enable a second time must not add profiles: the count below stays at 3, not 6.
        assertEquals(204, status);
        http("POST", "/api/addons/enable", "application/json", "{}");
        assertEquals(3L, sql("SELECT COUNT(*) FROM Profile p JOIN ProfileToCustomerRel c ON c.PROFILE_ID = p.PROFILE_ID "
                + "JOIN RecentProfileToColln r ON r.PROFILE_ID = p.PROFILE_ID WHERE c.CUSTOMER_ID = 1 AND p.PROFILE_TYPE BETWEEN 64500 AND 64502"));
        assertEquals("TRUE", sql("SELECT PARAM_VALUE FROM BSPParamsToCustRel WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'enable_compliance_bsp'"));

        JSONArray compliance = get("/api/browsers/1/compliance").getJSONArray("compliance");
        assertEquals(3, compliance.length());
        // Profile type 64500 comes first in the list. Before any collection has reported success,
        // all three of customer 1's Chrome computers count as non-compliant.
        JSONObject standard = compliance.getJSONObject(0);
        assertEquals(64500, standard.getInt("profile_type"));
        assertEquals(0, standard.getInt("compliant_count"));
        assertEquals(3, standard.getInt("non_compliant_count"));

        // Looks up the collection behind that profile and marks 501 as a target. The agent's
        // Collection Success message then moves 501 to compliant, giving 1 compliant and 2
        // non-compliant.
        Object collection = sql("SELECT COLLECTION_ID FROM RecentProfileToColln WHERE PROFILE_ID = ?", standard.get("compliance_id"));
        sql("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, 501, 12)", collection);
        agent("{'Message':{'MessageType':'Collection','MessageData':{'CollectionID':" + collection + ",'Status':'Success'}},'RESOURCE_ID':501}");
        JSONObject one = get("/api/browsers/1/compliance/" + standard.get("compliance_id")).getJSONArray("compliance").getJSONObject(0);
        assertEquals(1, one.getInt("compliant_count"));
        assertEquals(2, one.getInt("non_compliant_count"));

        get("/api/browsers/1/compliance/999999");
        assertEquals(404, status);
    }

    @Test
    public void extensionsArePagedAndSearched() throws Exception {
        JSONObject first = get("/api/extension?limit=2");
        assertEquals("Adblock:2,Docs:1", names(first.getJSONArray("extensions"), "extension_name"));
        assertEquals(3, first.getJSONObject("paging").getInt("total"));
        // paging.next is a query string added to the same path; it leads to the third and last
        // extension.
        JSONObject second = get("/api/extension" + first.getJSONObject("paging").getString("next"));
        assertEquals("Theme:1", names(second.getJSONArray("extensions"), "extension_name"));
        assertEquals("Docs:1", names(get("/api/extension?search=doc").getJSONArray("extensions"), "extension_name"));
        get("/api/extension?limit=0");
        // A limit of zero is refused as a bad request, not treated as "no limit".
        assertEquals(400, status);
    }

    @Test
    public void pluginsAreListedSummarisedAndDetailed() throws Exception {
        JSONObject list = get("/api/plugins");
        assertEquals("Flash:2,Java:1", names(list.getJSONArray("plugins"), "plugin_name"));
        // total counts distinct plugins (Flash and Java), not computer links.
        assertEquals(2, list.getJSONObject("paging").getInt("total"));
        assertEquals("Java:1", names(get("/api/plugins?search=jav").getJSONArray("plugins"), "plugin_name"));

        JSONObject summary = get("/api/plugins/summary");
        assertEquals(2, summary.getInt("plugin_count"));
        assertEquals(1, summary.getInt("signed_count"));
        assertEquals(2, summary.getInt("unsigned_count"));
        assertEquals(2, summary.getInt("computer_count"));

        // 9002 is the Flash version-group id from the seed. Its computers come back in resource
        // order, and the first one, 501, carries the 'Unsigned' signature from relation row 1.
        JSONObject flash = get("/api/plugins/9002");
        assertEquals("Flash", flash.getString("plugin_name"));
        assertEquals("pc-501,pc-502", names(flash.getJSONArray("computers"), "resource_name"));
        assertEquals("Unsigned", flash.getJSONArray("computers").getJSONObject(0).getString("signature"));
    }

    @Test
    public void aGroupSummaryCountsItsComputersAndProfiles() throws Exception {
        // The group id is also a Resource row, which supplies group_name.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (600, 'Sales', 1)");
        sql("INSERT INTO CustomGroup VALUES (600, 1, 1)");
        sql("INSERT INTO CustomGroupMemberRel VALUES (600, 501), (600, 503)");
        sql("INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE) VALUES (700, 'Web filter', 64950), (701, 'Extensions', 64020)");
        sql("INSERT INTO RecentProfileForGroup VALUES (600, 700, NULL), (600, 701, NULL)");
        JSONObject summary = get("/api/groups/600/summary");
        assertEquals("Sales", summary.getString("group_name"));
        assertEquals(2, summary.getInt("computer_count"));
        // Of the two members, only 501 is managed; 503 counts toward computer_count only.
        assertEquals(1, summary.getInt("managed_computer_count"));
        // Two profiles are assigned, with two different types, and each counter comes out at 1.
        assertEquals(1, summary.getInt("profile_count"));
        assertEquals(1, summary.getInt("extension_count"));
        get("/api/groups/501/summary");
        assertEquals(404, status);
    }

    @Test
    public void dangerousPermissionsCountOnlyUserInstalledExtensionsOfManagedComputers() throws Exception {
        sql("INSERT INTO ExtensionPermissions (PERMISSIONS_ID, PERMISSIONS) VALUES (5, 'storage'), (28, 'debugger'), (36, 'proxy'), (55, 'nativeMessaging')");
        // Finds the install row for a device and an extension Id; the result feeds each grant
        // insert below.
        String install = "SELECT r.RES_TO_EXTN_ID FROM ResourceToExtensions r JOIN ExtensionDetails e ON e.EXTENSION_ID = r.EXTENSION_ID WHERE r.MANAGED_RESOURCE_ID = ? AND e.ID = ?";
        String grant = "INSERT INTO InstalledExtensionPermissionsInResource VALUES (?, ?)";
        sql(grant, sql(install, 501, "aaa"), 28);
        sql(grant, sql(install, 501, "aaa"), 5);
        sql(grant, sql(install, 501, "bbb"), 55);
        sql(grant, sql(install, 502, "aaa"), 5);
        sql(grant, sql(install, 503, "ccc"), 36);
        JSONObject count = get("/api/permissions/summary");
        // The grants that remain all belong to Adblock, so extension_count is 1.
        assertEquals(1, count.getInt("dangerous_permission_count"));
        assertEquals(1, count.getInt("extension_count"));
    }

    @Test
    public void theCurrentUserIsTheSignedInOne() throws Exception {
        JSONObject user = get("/api/currentuser");
        // With no login properties set, the signed-in user is admin of customer 1.
        assertEquals("admin", user.getString("user_name"));
        assertEquals(1, user.getInt("customer_id"));
        assertTrue(user.getJSONArray("roles").toList().contains("BSPSettings_Read"));
        // An empty login id is treated as nobody signed in, so the call returns 401. The finally
        // block restores the default user for other tests.
        System.setProperty("host.user.login_id", "");
        try {
            http("GET", "/api/currentuser", null, null);
            assertEquals(401, status);
        } finally {
            System.clearProperty("host.user.login_id");
        }
    }

    @Test
    public void theAddOnLicenceReportsTheLimitReached() throws Exception {
        JSONObject licence = get("/api/addons/license");
        assertEquals(3, licence.getInt("installed_computers"));
        // licensed_computers comes back as a JSON string, so getString is used. With 3 installed
        // and 0 licensed, limit_reached is true.
        assertEquals("0", licence.getString("licensed_computers"));
        assertTrue(licence.getBoolean("limit_reached"));
    }

    @Test
    public void nativeHostsAreAddedSearchedAndABlankNameRefused() throws Exception {
        http("POST", "/api/native_hosts", "application/json", "{\"name\":\"com.example.host\"}");
        assertEquals(200, status);
        JSONArray hosts = get("/api/native_hosts?search=example").getJSONArray("native-hosts");
        // The listed entries use the key "Name", capitalised, while the create request uses
        // "name".
        assertEquals("com.example.host", hosts.getJSONObject(0).getString("Name"));
        // A name made only of a space counts as blank and is refused with 400; afterwards the list
        // still holds the host added earlier.
        http("POST", "/api/native_hosts", "application/json", "{\"name\":\" \"}");
        assertEquals(400, status);
        assertFalse(get("/api/native_hosts").getJSONArray("native-hosts").isEmpty());
    }
}
