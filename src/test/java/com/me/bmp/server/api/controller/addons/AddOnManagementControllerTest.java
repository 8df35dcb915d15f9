/*
 * Calls AddOnManagementController directly against the test database. Binaries and native hosts
 * are seeded once, then add-ons are created, read, listed, published and have payloads deleted,
 * and one is cloned through ProfilesController. Requests use lower-case keys, while read-back
 * payloads use upper-case keys such as BINARY_PERMISSION; the id key is spelled manage_addOn_id.
 * Rows persist across the class's tests.
 */
package com.me.bmp.server.api.controller.addons;

import static com.me.bmp.TestDb.sql;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static com.me.bmp.server.api.controller.TestApi.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.controller.profiles.ProfilesController;

import java.sql.Connection;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class AddOnManagementControllerTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own controller
     * while sharing the database.
     */
    AddOnManagementController controller = new AddOnManagementController();

    /** Two extensions as inventory binaries, and two native messaging hosts. */
    @BeforeClass
    public static void inventory() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // Binaries 201 and 202 and hosts 301 and 302 (customer 1) are the ids the payloads
            // below refer to. Binary 299 is deliberately left out, so it can serve as an unknown
            // id.
            conn.createStatement().execute("INSERT INTO Binaries (BINARY_ID, BINARY_TYPE) VALUES (201, 7), (202, 7)");
            conn.createStatement().execute("INSERT INTO NativeMessagingHosts (ID, NAME, CUSTOMER_ID) VALUES (301, 'com.example.vault', 1), (302, 'com.example.sso', 1)");
        }
    }

    @Test
    public void createReadListPublishAndDeletePayload() throws Exception {
        // The Response entity is the created add-on as a JSONObject; only its id is needed for the
        // later calls.
        JSONObject created = (JSONObject) controller.addManageAddOn(body("{\"manage_addon_name\":\"Block tools\",\"manage_addon_description\":\"Finance\","
                + "\"addon_payloads\":{\"addon_management\":{\"binary_permission\":2,\"binary_ids\":[201,202],"
                + "\"native_hosts\":{\"native_ids\":[301,302],\"native_permission\":1}}}}")).getEntity();
        Long addOnId = created.getLong("manage_addOn_id");

        JSONObject addOn = controller.getManageAddOn(addOnId);
        assertEquals("Block tools", addOn.getString("manage_addOn_name"));
        assertEquals("Finance", addOn.getString("manage_addon_description"));
        JSONObject payload = addOn.getJSONArray("addon_payloads").getJSONObject(0);
        assertEquals(2, payload.getInt("BINARY_PERMISSION"));
        // similar compares JSON structure and values regardless of numeric types, so Integer and
        // Long ids match.
        assertTrue(new JSONArray("[201,202]").similar(payload.getJSONArray("BINARY_IDS")));
        assertEquals(1, payload.getJSONObject("NATIVE_HOSTS").getInt("NATIVE_PERMISSION"));
        assertTrue(new JSONArray("[301,302]").similar(payload.getJSONObject("NATIVE_HOSTS").getJSONArray("NATIVE_IDS")));
        Long payloadId = payload.getLong("payload_id");

        // A lower-case search term still finds "Block tools".
        JSONObject listed = controller.getManageAddOns(null, "block").getJSONArray("manage_addons").getJSONObject(0);
        assertEquals(addOnId.longValue(), listed.getLong("manage_addOn_id"));

        assertEquals(204, controller.publishManageAddOn(addOnId).getStatus());
        // After publishing, the profile shows collection status 110, and a second publish is
        // refused with 409.
        assertEquals(110, controller.getManageAddOn(addOnId).getInt("PROFILE_COLLECTION_STATUS"));
        assertStatus(Response.Status.CONFLICT, () -> controller.publishManageAddOn(addOnId));

        assertEquals(204, controller.deletePayload(addOnId, payloadId).getStatus());
        assertEquals(0, controller.getManageAddOn(addOnId).getJSONArray("addon_payloads").length());
        // Deleting the same payload twice gives 404 the second time, since it is already gone.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(addOnId, payloadId));
    }

    @Test
    public void cloneThroughProfilesKeepsAddOnRows() throws Exception {
        Long addOnId = ((JSONObject) controller.addManageAddOn(body("{\"manage_addon_name\":\"Tools\",\"addon_payloads\":{\"addon_management\":{"
                + "\"binary_permission\":1,\"binary_ids\":[201],\"native_hosts\":{\"native_ids\":[302],\"native_permission\":2}}}}")).getEntity()).getLong("manage_addOn_id");
        // a second add-on item in the same configuration
        sql("INSERT INTO ConfigDataItem (CONFIG_DATA_ID, EXECUTION_ORDER) SELECT i.CONFIG_DATA_ID, 1 FROM ConfigDataItem i JOIN AddOnConfigDataItemRel r ON r.CONFIG_DATA_ITEM_ID = i.CONFIG_DATA_ITEM_ID"
                + " WHERE r.ADD_ON_MANAGEMENT_ID = (SELECT MAX(ADD_ON_MANAGEMENT_ID) FROM AddOnManagement)");
        // Adds a second AddOnManagement row and, through the MAX ids read next, links it to the
        // new ConfigDataItem. The MAX lookups assume these are the most recently inserted rows.
        // The resulting second payload has binary 202 and host 301 with permission 1.
        sql("INSERT INTO AddOnManagement (BINARY_PERMISSION) VALUES (2)");
        Object itemId = sql("SELECT MAX(CONFIG_DATA_ITEM_ID) FROM ConfigDataItem");
        Object rowId = sql("SELECT MAX(ADD_ON_MANAGEMENT_ID) FROM AddOnManagement");
        sql("INSERT INTO AddOnConfigDataItemRel (CONFIG_DATA_ITEM_ID, ADD_ON_MANAGEMENT_ID) VALUES (?, ?)", itemId, rowId);
        sql("INSERT INTO AddOnManagementBinaries (ADD_ON_MANAGEMENT_ID, BINARY_ID) VALUES (?, 202)", rowId);
        sql("INSERT INTO NativeMessagingConfigRel (CONFIG_DATA_ITEM_ID, NATIVE_MESSAGING_PERMISSION) VALUES (?, 1)", itemId);
        sql("INSERT INTO NativeMessagingIdRel (CONFIG_DATA_ITEM_ID, ID) VALUES (?, 301)", itemId);
        // Cloning goes through ProfilesController, so the test checks that the add-on rows are
        // carried into the clone.
        Long cloneId = ((JSONObject) new ProfilesController().cloneProfile(addOnId, null).getEntity()).getLong("PROFILE_ID");

        JSONArray original = controller.getManageAddOn(addOnId).getJSONArray("addon_payloads");
        JSONArray cloned = controller.getManageAddOn(cloneId).getJSONArray("addon_payloads");
        assertEquals(2, cloned.length());
        for (int i = 0; i < 2; i++) {
            for (String key : new String[]{"BINARY_PERMISSION", "BINARY_IDS", "NATIVE_HOSTS"}) {
                // Compares the two payloads pairwise by their string form, which assumes both
                // add-ons list their payloads in the same order.
                assertEquals(key, original.getJSONObject(i).get(key).toString(), cloned.getJSONObject(i).get(key).toString());
            }
        }
    }

    @Test
    public void refusesUnknownAddOnsAndProfiles() throws Exception {
        int listed = controller.getManageAddOns(null, null).getJSONArray("manage_addons").length();
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.addManageAddOn(body("{\"manage_addon_name\":\"Unknown\","
                + "\"addon_payloads\":{\"addon_management\":{\"binary_permission\":1,\"binary_ids\":[201,299]}}}")));
        // After the refused create, the list length is unchanged, so an unknown binary 299 leaves
        // no partial add-on behind.
        assertEquals(listed, controller.getManageAddOns(null, null).getJSONArray("manage_addons").length());
        assertStatus(Response.Status.NOT_FOUND, () -> controller.publishManageAddOn(9999L));
    }
}
