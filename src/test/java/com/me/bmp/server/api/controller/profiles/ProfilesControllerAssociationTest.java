/*
 * Tests how ProfilesController associates a published profile with devices and groups on the test
 * database. Each test seeds its own devices, groups and profile through TestDb helpers, using
 * distinct ids, then calls associate or disassociate. It checks the commands queued per device,
 * the notification log and the profile count in BSPResourceToProfileSummary. It also checks the
 * CollnToResources status and the controller's own device and group lists. The private helpers
 * read those tables for one resource at a time.
 */
package com.me.bmp.server.api.controller.profiles;

import static com.me.bmp.TestDb.addCollection;
import static com.me.bmp.TestDb.addDevices;
import static com.me.bmp.TestDb.addGroup;
import static com.me.bmp.TestDb.addProfile;
import static com.me.bmp.TestDb.column;
import static com.me.bmp.TestDb.sql;
import static com.me.bmp.server.api.controller.TestApi.assertStatus;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ProfilesControllerAssociationTest {

    private final ProfilesController controller = new ProfilesController();

    /**
     * Builds a request body that maps key to the given ids as a List<Long>; no ids gives an empty
     * list.
     */
    private static Map<String, Object> body(String key, long... ids) {
        Map<String, Object> body = new HashMap<>();
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        body.put(key, list);
        return body;
    }

    /**
     * Queued command UUIDs for one device, sorted so that comparisons do not depend on insert
     * order.
     */
    private static List<Object> pending(long resourceId) throws Exception {
        return column("SELECT c.COMMAND_UUID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = ? ORDER BY c.COMMAND_UUID", resourceId);
    }

    private static long notifications(long resourceId) throws Exception {
        // Counts the profileforresource notifications logged for the resource.
        return (Long) sql("SELECT COUNT(*) FROM NotificationServerLog WHERE RESOURCE_ID = ? AND COMMAND = 'profileforresource'", resourceId);
    }

    private static Object summary(long resourceId) throws Exception {
        // Returns the stored PROFILE_COUNT for the resource; it is used for devices and groups
        // alike.
        return sql("SELECT PROFILE_COUNT FROM BSPResourceToProfileSummary WHERE RESOURCE_ID = ?", resourceId);
    }

    /**
     * Collects resource_id from each object under key and sorts the ids in natural order, since
     * the controller's order is not asserted.
     */
    private static List<Object> ids(JSONObject list, String key) {
        List<Object> ids = new ArrayList<>();
        JSONArray array = list.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getLong("resource_id"));
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void aPublishedProfileGoesToTwoDevices() throws Exception {
        addDevices(101, 102);
        // Profile 901 with collection 951; the refusal test below passes 1 where this call passes
        // 110.
        addProfile(901, 951, 110);
        assertEquals(204, controller.associateDevices(901L, body("resource_ids", 101, 102)).getStatus());

        for (long device : new long[]{101, 102}) {
            assertEquals(Arrays.asList("InstallProfile;Collection=951"), pending(device));
            assertEquals(1L, notifications(device));
            assertEquals(1, summary(device));
            // Each device is expected at status 12 for collection 951.
            assertEquals(12, sql("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 951 AND RESOURCE_ID = ?", device));
        }
        JSONObject devices = controller.getProfileDevices(901L);
        assertEquals(2, devices.getInt("count"));
        assertEquals(Arrays.asList(101L, 102L), ids(devices, "devices"));
        // After sorting by id the first device is 101, listed with the name pc-101.
        assertEquals("pc-101", devices.getJSONArray("devices").getJSONObject(0).getString("name"));
    }

    @Test
    public void aGroupPassesTheProfileToItsManagedMembers() throws Exception {
        addDevices(111, 112);
        // 113 is inserted as a plain Resource, not through addDevices, so it is a group member
        // that is not a managed device.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (113, 'unmanaged', 1)");
        addGroup(201, 111, 112, 113);
        addProfile(902, 952, 110);
        controller.associateGroups(902L, body("group_ids", 201));

        assertEquals(Arrays.asList(201L), ids(controller.getProfileGroups(902L), "groups"));
        // The group itself gets a profile count of 1, as its devices do.
        assertEquals(1, summary(201));
        assertEquals(Arrays.asList(111L, 112L), ids(controller.getProfileDevices(902L), "devices"));
        for (long device : new long[]{111, 112}) {
            assertEquals(Arrays.asList("InstallProfile;Collection=952"), pending(device));
            assertEquals(1L, notifications(device));
            assertEquals(1, summary(device));
        }
        // The unmanaged member gets no command and no notification.
        assertEquals(Arrays.asList(), pending(113));
        assertEquals(0L, notifications(113));
    }

    @Test
    public void removingFromOneDeviceReplacesOnlyItsPendingInstall() throws Exception {
        addDevices(121, 122);
        addProfile(903, 953, 110);
        controller.associateDevices(903L, body("resource_ids", 121, 122));
        assertEquals(204, controller.disassociateDevices(903L, body("resource_ids", 121)).getStatus());

        // For 121 the pending install is replaced by a remove command; 122 keeps its install
        // untouched.
        assertEquals(Arrays.asList("RemoveProfile;Collection=953"), pending(121));
        assertEquals(Arrays.asList("InstallProfile;Collection=953"), pending(122));
        // The removed association moves to status 18 with the removal remark, while 122 stays at
        // 12.
        assertEquals(18, sql("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 953 AND RESOURCE_ID = 121"));
        assertEquals("dc.db.mdm.collection.Successfully_removed_the_policy", sql("SELECT REMARKS FROM CollnToResources WHERE RESOURCE_ID = 121"));
        assertEquals(12, sql("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 953 AND RESOURCE_ID = 122"));
        assertEquals(0, summary(121));
        assertEquals(1, summary(122));
        // Two notifications for 121: one for the install and one for the removal.
        assertEquals(2L, notifications(121));
        assertEquals(Arrays.asList(122L), ids(controller.getProfileDevices(903L), "devices"));
    }

    @Test
    public void anUnpublishedUnknownOrForeignProfileIsRefused() throws Exception {
        addDevices(131);
        addProfile(904, 954, 1);
        addProfile(905, 955, 110);
        // Moves profile 905 to customer 2, so it is foreign to the caller.
        sql("UPDATE ProfileToCustomerRel SET CUSTOMER_ID = 2 WHERE PROFILE_ID = 905");
        // 904 was added with 1 instead of 110, 905 belongs to another customer and 999 does not
        // exist; all three give NOT_FOUND.
        for (long profile : new long[]{904, 905, 999}) {
            assertStatus(Response.Status.NOT_FOUND, () -> controller.associateDevices(profile, body("resource_ids", 131)));
        }
        // An empty body for groups is a BAD_REQUEST.
        assertStatus(Response.Status.BAD_REQUEST, () -> controller.associateGroups(904L, new HashMap<>()));
        // None of the refused calls queued anything for 131.
        assertEquals(Arrays.asList(), pending(131));
        assertEquals(0L, notifications(131));
    }

    @Test
    public void aNewAssociationClearsThePendingRemovalAndOlderInstalls() throws Exception {
        addDevices(141);
        addProfile(906, 956, 110);
        controller.associateDevices(906L, body("resource_ids", 141));
        // A newer collection, 957, for the same profile; the second association leaves only the
        // install for 957, with none left for 956.
        addCollection(906, 957, 110);
        controller.associateDevices(906L, body("resource_ids", 141));
        assertEquals(Arrays.asList("InstallProfile;Collection=957"), pending(141));

        controller.disassociateDevices(906L, body("resource_ids", 141));
        assertEquals(Arrays.asList("RemoveProfile;Collection=957"), pending(141));
        // Re-associating replaces the pending remove with an install, and the profile count
        // returns to 1.
        controller.associateDevices(906L, body("resource_ids", 141));
        assertEquals(Arrays.asList("InstallProfile;Collection=957"), pending(141));
        assertEquals(1, summary(141));
    }

    @Test
    public void membersLeftByAGroupKeepWhatTheyHaveDirectlyOrThroughAnotherGroup() throws Exception {
        // 152 is associated directly and is also in group 401, 153 is in both 401 and 402, and 151
        // is only in 401.
        addDevices(151, 152, 153);
        addGroup(401, 151, 152, 153);
        addGroup(402, 153);
        addProfile(907, 958, 110);
        controller.associateDevices(907L, body("resource_ids", 152));
        controller.associateGroups(907L, body("group_ids", 401, 402));
        assertEquals(2, controller.getProfileGroups(907L).getInt("count"));

        // Dropping group 401 removes the profile only from 151; 152 keeps it directly and 153
        // keeps it through 402.
        controller.disassociateGroups(907L, body("group_ids", 401));
        assertEquals(Arrays.asList("RemoveProfile;Collection=958"), pending(151));
        assertEquals(0, summary(151));
        for (long kept : new long[]{152, 153}) {
            assertEquals(Arrays.asList("InstallProfile;Collection=958"), pending(kept));
            assertEquals(1, summary(kept));
        }
        // Group 401's count drops to 0, while 402 keeps 1.
        assertEquals(0, summary(401));
        assertEquals(1, summary(402));
        assertEquals(Arrays.asList(152L, 153L), ids(controller.getProfileDevices(907L), "devices"));
    }
}
