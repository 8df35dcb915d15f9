package com.me.bmp;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The tests' own SQL on the database the persistence stand-in opens. */
public class TestDb {

    /** Runs the statement with its parameters; a query gives the first column of each row. */
    public static List<Object> column(String sql, Object... params) throws Exception {
        // Parameters bind 1-based in the order given. Only a query (execute returns true) yields
        // values; INSERT and UPDATE give an empty list.
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object> values = new ArrayList<>();
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
            return values;
        }
    }

    /** Runs the statement with its parameters; a query gives its first value, or null. */
    public static Object sql(String sql, Object... params) throws Exception {
        List<Object> values = column(sql, params);
        // Null means no row, a null first value, or a statement that is not a query; callers
        // cannot tell these apart.
        return values.isEmpty() ? null : values.get(0);
    }

    /** Managed computers of customer 1. */
    public static void addDevices(long... ids) throws Exception {
        for (long id : ids) {
            sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (?, ?, 1)", id, "pc-" + id);
            // 61 matches BMPCriteria's MANAGED on both tables, so these devices fall under
            // getManagedCriteria. Their INSTALLATION_STATUS of 22 keeps them out of
            // getYetToEnableCriteria.
            sql("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (?, 61)", id);
            sql("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (?, 61, 22)", id);
        }
    }

    /** A custom group of customer 1 holding the members. */
    public static void addGroup(long id, long... members) throws Exception {
        // Groups and devices share the Resource table, so give them distinct ids. Member ids are
        // not checked.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (?, ?, 1)", id, "group-" + id);
        sql("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (?, 1, 1)", id);
        for (long member : members) {
            sql("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", id, member);
        }
    }

    /** A profile of customer 1 whose recent collection has the status. */
    public static void addProfile(long profileId, long collectionId, int status) throws Exception {
        sql("INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE) VALUES (?, ?, 64005)", profileId, "Chrome policy " + profileId);
        sql("INSERT INTO ProfileToCustomerRel (PROFILE_ID, CUSTOMER_ID) VALUES (?, 1)", profileId);
        // The row is inserted without a collection so that the UPDATE in addCollection has a row
        // to point at the new collection.
        sql("INSERT INTO RecentProfileToColln (PROFILE_ID) VALUES (?)", profileId);
        addCollection(profileId, collectionId, status);
    }

    /** A new collection of the profile, made its recent one. */
    public static void addCollection(long profileId, long collectionId, int status) throws Exception {
        sql("INSERT INTO Collection (COLLECTION_ID, COLLECTION_NAME) VALUES (?, 'policy')", collectionId);
        sql("INSERT INTO ProfileToCollection (COLLECTION_ID, PROFILE_ID) VALUES (?, ?)", collectionId, profileId);
        sql("INSERT INTO CollectionStatus (COLLECTION_ID, PROFILE_COLLECTION_STATUS) VALUES (?, ?)", collectionId, status);
        sql("UPDATE RecentProfileToColln SET COLLECTION_ID = ? WHERE PROFILE_ID = ?", collectionId, profileId);
    }

    /** The payload stored when the profile's recent collection was published. */
    public static JSONObject publishedPayload(long profileId) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                "SELECT PAYLOAD FROM CollectionPayload p JOIN RecentProfileToColln r ON r.COLLECTION_ID = p.COLLECTION_ID WHERE r.PROFILE_ID = ?")) {
            ps.setLong(1, profileId);
            ResultSet rs = ps.executeQuery();
            // Fails the test when the recent collection has no stored payload. Only the first row
            // is read.
            assertTrue(rs.next());
            return new JSONObject(rs.getString(1));
        }
    }
}
