/*
 * Drives the agent message servlet end to end with proxy request and response objects, then checks
 * the database rows each message type leaves behind. Each test posts JSON messages for its own
 * resource ids, 301 to 306, and reads tables back through plain SQL. Expectations therefore rest
 * on stored rows, except where the reply body itself is checked.
 */
package com.me.bmp.server.agent.message;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.me.bmp.server.binaries.BinaryHandler;
import com.me.bmp.server.command.BMPCommandRepository;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Test;

public class BMPAgentMessageServletTest {

    /**
     * The scan template has five placeholders, in order: resource id, Chrome version, cookies
     * setting, Adblock version and the Internet zone's ActiveScripting value. The second browser
     * and the other two extensions stay fixed, so a second scan changes only these.
     */
    private static final String SCAN = "{'Message':{'MessageType':'AssetScan'},'RESOURCE_ID':%d,'MessageData':{'UserName':'alice','BrowserType':1,"
            + "'BrowserDetails':[{'BrowserType':1,'ProductVersion':'%s'},{'BrowserType':2,'ProductVersion':'119.0.2151.97'}],"
            + "'ChromeSettings':{'cookies':'%s','javascript':'allow','SafeBrowsingEnabled':true,'PasswordSavingEnabled':false},"
            + "'DefaultBrowser':'Google Chrome',"
            + "'ExtensionDetails':[{'Id':'aaa','ExtensionName':'Adblock','Version':'%s','Type':'extension','State':'enabled','MayDisableByUser':true,'ExtensionInstallType':'normal'},"
            + "{'Id':'bbb','ExtensionName':'Docs','Version':'2.0','Type':'hosted_app','State':'enabled','ExtensionInstallType':'admin'},"
            + "{'Id':'ccc','ExtensionName':'Theme','Version':'3.0','Type':'theme','State':'disabled','ExtensionInstallType':'normal'}],"
            + "'ZoneDetails':[{'Zone':'Internet','Zone Settings':{'Scripting':{'ActiveScripting':%d,'AllowClipboard':3}}},"
            + "{'Zone':'Trusted sites','Zone Settings':{'ActiveX controls and plug-ins':{'ScriptSafeActiveX':0,'ScriptUnSafeActiveX':3}}}]}}";

    private static String post(String message) throws Exception {
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        // The request proxy answers only two calls: getMethod gives POST, and getParameter with
        // the input-stream key gives the message; every other call returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getMethod") ? "POST"
                        : m.getName().equals("getParameter") && "zoho-inputstream".equals(a[0]) ? message : null);
        // The response proxy hands out a writer over a StringWriter, so whatever the servlet
        // writes becomes the string post returns after the flush.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
        new BMPAgentMessageServlet().service(request, response);
        writer.flush();
        return body.toString();
    }

    /**
     * The user name alice matches the scan's UserName, and the IE zone rows are later looked up by
     * this user's COMPUTER_USER_ID.
     */
    private static void addDevice(long resourceId) throws Exception {
        sql("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID) VALUES (?, 1)", resourceId);
        sql("INSERT INTO UsersInComputer (MANAGED_RESOURCE_ID, NAME) VALUES (?, 'alice')", resourceId);
    }

    private static long count(String table, String where, Object... params) throws Exception {
        // Table and condition are pasted into the SQL text; only the values in params are bound.
        return ((Number) sql("SELECT COUNT(*) FROM " + table + " WHERE " + where, params)).longValue();
    }

    @Test
    public void assetScanStoresEachSectionAndASecondScanUpdatesThem() throws Exception {
        addDevice(301);
        String response = post(String.format(SCAN, 301, "120.0.6099.71", "allow", "1.0", 0));
        // A scan is answered with a JSON body whose methodName is updateInventoryData.
        assertEquals("updateInventoryData", new JSONObject(response).getString("methodName"));

        assertEquals(2L, count("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID = 301"));
        // The stored version pads each dotted part to ten digits and joins the parts with ||, so
        // 120.0.6099.71 becomes 0000000120||0000000000||0000006099||0000000071.
        assertEquals("0000000120||0000000000||0000006099||0000000071", sql("SELECT BSP_APPLICATION_VERSION FROM InstalledBrowsers WHERE BROWSER_TYPE = 1"));
        assertEquals("allow", sql("SELECT COOKIES_SETTING FROM InvChromeContentRestrict WHERE MANAGED_RESOURCE_ID = 301 AND MANAGED_BROWSER_ID = 1"));
        assertEquals(true, sql("SELECT SAFE_BROWSING_ENABLED FROM InvChromePrivacyRestrict WHERE MANAGED_RESOURCE_ID = 301 AND MANAGED_BROWSER_ID = 1"));
        assertEquals("Google Chrome", sql("SELECT DEFAULT_BROWSER FROM InvDefaultBrowser WHERE MANAGED_RESOURCE_ID = 301"));
        assertEquals(3L, count("ResourceToExtensions r JOIN InstalledExtensionDetailsInResource d ON r.RES_TO_EXTN_ID = d.RES_TO_EXTN_ID", "r.MANAGED_RESOURCE_ID = 301"));
        assertEquals("admin", sql("SELECT d.EXTN_INSTALL_TYPE FROM ExtensionDetails e JOIN ResourceToExtensions r ON r.EXTENSION_ID = e.EXTENSION_ID "
                + "JOIN InstalledExtensionDetailsInResource d ON d.RES_TO_EXTN_ID = r.RES_TO_EXTN_ID WHERE e.ID = 'bbb'"));
        // The disabled theme 'ccc' is also registered as a customer-wide extension group;
        // BinaryHandler, given that group's id, reports type 7 and the extension id.
        JSONObject binary = new JSONObject().put("binary_id", sql("SELECT EXTENSION_GROUP_ID FROM ExtensionGroups WHERE ID = 'ccc' AND BROWSER_TYPE = 1 AND CUSTOMER_ID = 1"));
        new BinaryHandler().getBinaryDetails(binary);
        assertEquals(7, binary.getInt("type"));
        assertEquals("ccc", binary.getString("id"));
        Object userId = sql("SELECT COMPUTER_USER_ID FROM UsersInComputer WHERE MANAGED_RESOURCE_ID = 301");
        // The Internet zone's ActiveScripting, 0 from the last placeholder, is read under zone 3,
        // and the Trusted sites values under zone 2.
        assertEquals(0, sql("SELECT ACTIVE_SCRIPTING FROM IEScriptingZone WHERE COMPUTER_USER_ID = ? AND ZONE_ID = 3", userId));
        assertEquals(3, sql("SELECT SCRIPT_UNSAFE_ACTIVE_X FROM IEActiveXZone WHERE COMPUTER_USER_ID = ? AND ZONE_ID = 2", userId));
        assertEquals(0, sql("SELECT SCRIPT_SAFE_ACTIVE_X FROM IEActiveXZone WHERE COMPUTER_USER_ID = ? AND ZONE_ID = 2", userId));
        assertEquals(512, sql("SELECT SCAN_STATUS FROM BSPInvClientScanStatus WHERE RESOURCE_ID = 301"));

        // The second scan changes the Chrome version, cookies, Adblock version and ActiveScripting
        // for the same device. The checks below expect the existing rows to be updated, so
        // per-device counts stay at 2 browsers, 1 content row, 3 extensions and 1 scripting row.
        post(String.format(SCAN, 301, "121.0.6167.85", "block", "1.1", 1));
        assertEquals(2L, count("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID = 301"));
        assertEquals("121.0.6167.85", sql("SELECT b.APPLICATION_VERSION FROM ResourceToInstalledBrowsers r JOIN InstalledBrowsers b ON b.BROWSER_GROUP_ID = r.BROWSER_GROUP_ID "
                + "WHERE r.MANAGED_RESOURCE_ID = 301 AND r.BROWSER_TYPE = 1"));
        assertEquals(1L, count("InvChromeContentRestrict", "MANAGED_RESOURCE_ID = 301"));
        assertEquals("block", sql("SELECT COOKIES_SETTING FROM InvChromeContentRestrict WHERE MANAGED_RESOURCE_ID = 301"));
        assertEquals(3L, count("ResourceToExtensions", "MANAGED_RESOURCE_ID = 301"));
        // The rescan adds no extension group; the count stays at the three from the first scan.
        assertEquals(3L, count("ExtensionGroups", "CUSTOMER_ID = 1"));
        assertEquals("1.1", sql("SELECT e.VERSION FROM ResourceToExtensions r JOIN ExtensionDetails e ON e.EXTENSION_ID = r.EXTENSION_ID WHERE r.MANAGED_RESOURCE_ID = 301 AND e.ID = 'aaa'"));
        assertEquals(1L, count("IEScriptingZone", "COMPUTER_USER_ID = ?", userId));
        assertEquals(1, sql("SELECT ACTIVE_SCRIPTING FROM IEScriptingZone WHERE COMPUTER_USER_ID = ?", userId));
    }

    @Test
    public void disableExtensionMarksOnlyThatExtensionOfTheDeviceDisabled() throws Exception {
        addDevice(303);
        addDevice(304);
        post(String.format(SCAN, 303, "120.0.6099.71", "allow", "1.0", 0));
        post(String.format(SCAN, 304, "120.0.6099.71", "allow", "1.0", 0));
        // Both devices report the same extensions. The disable message names only the extension
        // id, and the device comes from RESOURCE_ID.
        post("{'Message':{'MessageType':'DisableExtension','MessageData':{'Id':'aaa'}},'RESOURCE_ID':303}");
        String state = "SELECT d.EXTN_STATE FROM ExtensionDetails e JOIN ResourceToExtensions r ON r.EXTENSION_ID = e.EXTENSION_ID "
                + "JOIN InstalledExtensionDetailsInResource d ON d.RES_TO_EXTN_ID = r.RES_TO_EXTN_ID WHERE e.ID = ? AND r.MANAGED_RESOURCE_ID = ?";
        // Only device 303's 'aaa' flips; the same extension on 304 and another extension on 303
        // stay enabled.
        assertEquals("disabled", sql(state, "aaa", 303));
        assertEquals("enabled", sql(state, "aaa", 304));
        assertEquals("enabled", sql(state, "bbb", 303));
    }

    @Test
    public void userActivityStoresTheVisitedSitesAndAddsLaterVisits() throws Exception {
        addDevice(302);
        // Visits are stored by host alone: the scheme, path and query are not part of
        // WEB_DOMAIN_NAME.
        post("{'Message':{'MessageType':'UserActivity','MessageData':{'VisitedSites':[{'Url':'https://www.example.com/a?b=c','Visits':3},"
                + "{'Url':'https://news.example.org/','Visits':1}]}},'RESOURCE_ID':302}");
        String visits = "SELECT r.NO_OF_VISITS FROM ResourceToWebDomains r JOIN WebDomains w ON w.WEB_DOMAIN_ID = r.WEB_DOMAIN_ID WHERE r.RESOURCE_ID = 302 AND w.WEB_DOMAIN_NAME = ?";
        assertEquals(3L, sql(visits, "www.example.com"));
        assertEquals(1L, sql(visits, "news.example.org"));
        // Storing a visited host also gives it a Sites row with a type for customer 1.
        assertNotNull(sql("SELECT SITE_TYPE FROM Sites s JOIN WebDomains w ON w.WEB_DOMAIN_ID = s.SITE_ID WHERE w.WEB_DOMAIN_NAME = 'www.example.com' AND w.CUSTOMER_ID = 1"));

        post("{'Message':{'MessageType':'UserActivity','MessageData':{'VisitedSites':[{'Url':'https://www.example.com/','Visits':2}]}},'RESOURCE_ID':302}");
        // A later visit to the same host with another path adds to the count, 3 + 2 = 5, and
        // reuses the WebDomains row, so customer 1 still has two.
        assertEquals(5L, sql(visits, "www.example.com"));
        assertEquals(2L, count("WebDomains", "CUSTOMER_ID = 1"));
    }

    @Test
    public void collectionResultsUpdateTheStatusAndRetryRedeploys() throws Exception {
        for (long collection : new long[]{50, 51, 52}) {
            sql("INSERT INTO Collection (COLLECTION_ID, COLLECTION_NAME) VALUES (?, 'Chrome policy')", collection);
            sql("INSERT INTO CollectionStatus (COLLECTION_ID, PROFILE_COLLECTION_STATUS) VALUES (?, 110)", collection);
            sql("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, 305, 12)", collection);
        }
        // Collection 52's row for device 305 moves from 12 to 18 and gets no command; 50 and 51
        // keep 12 and each get an InstallProfile command.
        sql("UPDATE CollnToResources SET STATUS = 18 WHERE COLLECTION_ID = 52");
        BMPCommandRepository commands = BMPCommandRepository.getInstance();
        commands.assignCommandToDevices(commands.getCollectionIdsCommandList(Arrays.asList(50L, 51L), "InstallProfile"), Arrays.asList(305L));
        assertEquals(2L, count("MdCommandsToDevice", "RESOURCE_ID = 305"));

        post("{'Message':{'MessageType':'Collection','MessageData':{'CollectionID':50,'Status':'Success'}},'RESOURCE_ID':305}");
        post("{'Message':{'MessageType':'Collection','MessageData':{'CollectionID':51,'Status':'Error','Remarks':'policy rejected'}},'RESOURCE_ID':305}");
        // A Success result leaves status 6 and an applied time, and an Error result leaves 7 with
        // the agent's remarks. Either result removes that collection's command from the device, so
        // none are left.
        assertEquals(6, sql("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 50 AND RESOURCE_ID = 305"));
        assertNotNull(sql("SELECT AGENT_APPLIED_TIME FROM CollnToResources WHERE COLLECTION_ID = 50 AND RESOURCE_ID = 305"));
        assertEquals(7, sql("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 51"));
        assertEquals("policy rejected", sql("SELECT REMARKS FROM CollnToResources WHERE COLLECTION_ID = 51"));
        assertEquals(0L, count("MdCommandsToDevice", "RESOURCE_ID = 305"));

        // The retry asks for 51 and 52, but only 51, which failed, is queued again; 52, left at
        // 18, gets no command.
        post("{'Message':{'MessageType':'CollectionsRetry','MessageData':{'CollectionIDs':[51,52]}},'RESOURCE_ID':305}");
        // The command UUID joins the command name and the collection, as in
        // InstallProfile;Collection=51.
        assertEquals("InstallProfile;Collection=51", sql("SELECT c.COMMAND_UUID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = 305"));
        assertEquals(1L, count("MdCommandsToDevice", "RESOURCE_ID = 305"));
    }

    @Test
    public void anUnknownMessageOrOneWithoutItsDataIsAnsweredWithoutStoring() throws Exception {
        addDevice(306);
        // An unknown message type is answered with an empty body, and its data, here a default
        // browser, is not stored.
        assertEquals("", post("{'Message':{'MessageType':'Reboot'},'RESOURCE_ID':306,'MessageData':{'DefaultBrowser':'Firefox'}}"));
        // AssetScan and UserActivity messages without MessageData also get an empty body and write
        // nothing, as the counts below confirm.
        assertEquals("", post("{'Message':{'MessageType':'AssetScan'},'RESOURCE_ID':306}"));
        assertEquals("", post("{'Message':{'MessageType':'UserActivity'},'RESOURCE_ID':306}"));
        assertEquals(0L, count("BSPInvClientScanStatus", "RESOURCE_ID = 306"));
        assertEquals(0L, count("InvDefaultBrowser", "MANAGED_RESOURCE_ID = 306"));
        assertEquals(0L, count("ResourceToWebDomains", "RESOURCE_ID = 306"));
    }
}
