/*
 * Exercises ExtensionsController end to end on the test database. Extension groups and permissions
 * are seeded once for the class, and each test creates its extension through addExtension. The
 * tests then check reading, listing, modifying, publishing and payload deletion, reading the
 * stored result back through publishedPayload. Publishing is one-way: after it, a second publish
 * and permission changes are refused with CONFLICT, while name and description edits still pass.
 */
package com.me.bmp.server.api.controller.extensions;

import static com.me.bmp.TestDb.publishedPayload;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static com.me.bmp.server.api.controller.TestApi.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExtensionsControllerTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own controller.
     */
    ExtensionsController controller = new ExtensionsController();

    /** Extensions the inventory knows: two of customer 1, one of customer 2. */
    @BeforeClass
    public static void inventory() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            conn.createStatement().execute("INSERT INTO ExtensionGroups (EXTENSION_GROUP_ID, ID, BROWSER_TYPE, CUSTOMER_ID) VALUES "
                    + "(201, 'aapbdbdomjkkjkaonfhkkikfgjllcleb', 1, 1), (202, 'uBlock0@raymondhill.net', 2, 1), (203, 'ghbmnnjooekpmoecnnnilnnbdlolhkhi', 1, 2)");
            // Only tabs and cookies are known permissions, which is what makes "debugger" fail
            // below.
            conn.createStatement().execute("INSERT INTO ExtensionPermissions (PERMISSIONS_ID, PERMISSIONS) VALUES (28, 'tabs'), (36, 'cookies')");
        }
    }

    /**
     * Unwraps the stored payload: it takes the first PayloadContent entry, checks that it is an
     * extension-installation payload, and returns that entry's own PayloadContent object.
     */
    static JSONObject publishedContent(Long extensionId) throws Exception {
        JSONObject payload = publishedPayload(extensionId).getJSONArray("PayloadContent").getJSONObject(0);
        assertEquals("bmp.extension.installation", payload.getString("PayloadType"));
        return payload.getJSONObject("PayloadContent");
    }

    /**
     * Creates an extension whose one payload holds both customer-1 groups, 201 and 202, and
     * returns extension_id from the response entity. The name is spliced into the JSON as is, so
     * it must not contain quotes.
     */
    Long create(String name) throws Exception {
        JSONObject created = (JSONObject) controller.addExtension(body("{\"extension_name\":\"" + name + "\",\"extension_description\":\"Office tools\","
                + "\"extension_payloads\":{\"extension_group_ids\":[201,202]}}")).getEntity();
        return created.getLong("extension_id");
    }

    @Test
    public void createReadListPublishAndDeletePayload() throws Exception {
        Long extensionId = create("Translate");
        JSONObject extension = controller.getExtensionProfile(extensionId);
        assertEquals("Translate", extension.getString("extension_name"));
        assertEquals("Office tools", extension.getString("extension_description"));
        // The profile view must not expose the PROFILE_TYPE column.
        assertFalse(extension.has("PROFILE_TYPE"));
        JSONObject payload = extension.getJSONArray("extension_payloads").getJSONObject(0);
        assertTrue(new JSONArray("[201,202]").similar(payload.getJSONArray("EXTENSION_GROUP_IDS")));
        // The payload is identified by extension_payload_id, not payload_id.
        assertFalse(payload.has("payload_id"));
        Long payloadId = payload.getLong("extension_payload_id");

        // A lower-case "trans" is expected to find "Translate", so the search ignores case; the
        // first argument is passed as null.
        JSONObject listed = controller.getExtensions(null, "trans").getJSONArray("extensions").getJSONObject(0);
        assertEquals(extensionId.longValue(), listed.getLong("extension_id"));
        assertEquals("Translate", listed.getString("extension_name"));

        assertEquals(204, controller.publishExtension(extensionId).getStatus());
        // Publishing turns the two groups into two Extensions entries carrying the group ID
        // strings seeded in inventory().
        JSONArray published = publishedContent(extensionId).getJSONArray("Extensions");
        assertEquals(2, published.length());
        assertTrue(published.toString().contains("\"ExtensionId\":\"aapbdbdomjkkjkaonfhkkikfgjllcleb\""));
        assertTrue(published.toString().contains("\"ExtensionId\":\"uBlock0@raymondhill.net\""));
        // A second publish of the same extension is refused with CONFLICT.
        assertStatus(Response.Status.CONFLICT, () -> controller.publishExtension(extensionId));

        assertEquals(204, controller.deletePayload(extensionId, payloadId).getStatus());
        assertEquals(0, controller.getExtensionProfile(extensionId).getJSONArray("extension_payloads").length());
        // Deleting the same payload again finds nothing and yields NOT_FOUND.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.deletePayload(extensionId, payloadId));
    }

    @Test
    public void allowedPermissionsAreKeptUntilPublished() throws Exception {
        Long extensionId = create("Permissions");
        // Shared prefix of the modify body; each call closes it with a permissions array and "}".
        String change = "{\"extension_name\":\"Permissions\",\"extension_description\":\"Office tools\",\"allowed_permissions\":";
        // "debugger" is not in ExtensionPermissions, so the whole change is refused with
        // BAD_REQUEST.
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.modifyExtension(extensionId, body(change + "[\"tabs\",\"debugger\"]}")));
        controller.modifyExtension(extensionId, body(change + "[\"tabs\",\"cookies\"]}"));
        controller.publishExtension(extensionId);
        assertTrue(new JSONArray("[\"tabs\",\"cookies\"]").similar(publishedContent(extensionId).getJSONArray("AllowedPermissions")));
        // Once the extension is published, changing its permissions is refused with CONFLICT, even
        // when the list only shrinks.
        assertStatus(Response.Status.CONFLICT, () -> controller.modifyExtension(extensionId, body(change + "[\"tabs\"]}")));
        // A body without extension_description is refused; the next call, with both fields,
        // renames the published extension.
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.modifyExtension(extensionId, body("{\"extension_name\":\"Renamed\"}")));
        JSONObject renamed = controller.modifyExtension(extensionId, body("{\"extension_name\":\"Renamed\",\"extension_description\":\"x\"}"));
        assertEquals("Renamed", renamed.getString("extension_name"));
    }

    @Test
    public void refusesOtherCustomersExtensionsAndUnknownProfiles() throws Exception {
        // Mixes group 203 of customer 2 with group 201 of customer 1 and expects BAD_REQUEST; this
        // body also carries no description.
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.addExtension(body("{\"extension_name\":\"Foreign\",\"extension_payloads\":{\"extension_group_ids\":[201,203]}}")));
        // Unknown ids give NOT_FOUND for both publish and read.
        assertStatus(Response.Status.NOT_FOUND, () -> controller.publishExtension(9999L));
        assertStatus(Response.Status.NOT_FOUND, () -> controller.getExtensionProfile(9999L));
    }
}
