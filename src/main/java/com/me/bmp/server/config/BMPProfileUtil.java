/*
 * Reads profile data through DataAccess. It covers a collection's profile details through
 * BSPProfileHandler, a profile's platform type, the distinct devices or groups whose recent
 * profile is in a list of ids, and, for a collection, each device or group mapped to the
 * collection it holds of the same profile. The device and group variants differ only in table and
 * id column, so each pair shares getAssociatedIds or getAssigned. The instance keeps no state, and
 * the lazy singleton only hands callers one shared object.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lookups on profiles and on the devices and groups they are associated with.
 */
public class BMPProfileUtil {

    /**
     * Set lazily by getInstance, which is synchronized so that concurrent first calls create a
     * single instance.
     */
    private static BMPProfileUtil profileUtil = null;

    public static synchronized BMPProfileUtil getInstance() {
        if (profileUtil == null) {
            profileUtil = new BMPProfileUtil();
        }
        return profileUtil;
    }

    public HashMap getProfileDetailsForCollectionId(Long collectionId) throws DataAccessException {
        // Wraps the handler's map in a new HashMap, so changes the caller makes to the result do
        // not reach the map the handler returned.
        return new HashMap(new BSPProfileHandler().getProfileInfoFromCollectionID(collectionId));
    }

    public Integer getPlatformType(Long profileId) throws DataAccessException {
        // Takes PLATFORM_TYPE from the first Profile row matching the id and casts it to Integer.
        return (Integer) DataAccess.get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileId, QueryConstants.EQUAL)).getFirstValue("Profile", "PLATFORM_TYPE");
    }

    public List<Long> getResourcesWithAssociatedProfileIds(List<String> profileIds) throws DataAccessException {
        return getAssociatedIds("RecentProfileForResource", "RESOURCE_ID", profileIds);
    }

    public List<Long> getGroupsWithAssociatedProfileIds(List<String> profileIds) throws DataAccessException {
        return getAssociatedIds("RecentProfileForGroup", "GROUP_ID", profileIds);
    }

    private List<Long> getAssociatedIds(String table, String column, List<String> profileIds) throws DataAccessException {
        List<Long> ids = new ArrayList<>();
        for (String profileId : profileIds) {
            // Each id is trimmed before parsing, so " 12" works, but a blank or non-numeric entry
            // throws NumberFormatException before any query runs.
            ids.add(Long.valueOf(profileId.trim()));
        }
        // A single IN query covers all the parsed ids; the list is then replaced by a fresh one
        // that collects the results.
        Iterator rows = DataAccess.get(table, new Criteria(Column.getColumn(table, "PROFILE_ID"), ids.toArray(), QueryConstants.IN)).getRows(table);
        ids = new ArrayList<>();
        for (Object id : DBUtil.getColumnValuesAsList(rows, column)) {
            // Keeps each id once, in first-seen order: rows with ids 5, 7, 5 give [5, 7].
            if (!ids.contains(id)) {
                // The cast requires the column to hold Long values.
                ids.add((Long) id);
            }
        }
        return ids;
    }

    /** Group id to the collection it has of the collection's profile. */
    public Map getManagedGroupsAssignedForProfile(Long collectionId) throws DataAccessException, QueryConstructionException {
        return getAssigned("RecentProfileForGroup", "GROUP_ID", collectionId);
    }

    /** Device id to the collection it has of the collection's profile. */
    public Map getManagedDevicesAssignedForProfile(Long collectionId) throws DataAccessException, QueryConstructionException {
        return getAssigned("RecentProfileForResource", "RESOURCE_ID", collectionId);
    }

    private Map getAssigned(String table, String column, Long collectionId) throws DataAccessException {
        // Resolves the collection to its profile, then the second query takes every row recorded
        // for that profile, whichever collection the row holds.
        Object profileId = DataAccess.get("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getFirstValue("ProfileToCollection", "PROFILE_ID");
        Map assigned = new HashMap();
        Iterator rows = DataAccess.get(table, new Criteria(Column.getColumn(table, "PROFILE_ID"), profileId, QueryConstants.EQUAL)).getRows(table);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // A later row with the same id overwrites an earlier one, and the value is the row's
            // own COLLECTION_ID, which need not equal the argument.
            assigned.put(row.get(column), row.get("COLLECTION_ID"));
        }
        return assigned;
    }
}
