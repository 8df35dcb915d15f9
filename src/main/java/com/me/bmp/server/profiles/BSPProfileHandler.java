/*
 * Creates and updates profile rows and the collections attached to them, and reads back a
 * profile's most recent collection, its status and its payload identifier. addOrUpdateProfile
 * writes the Profile row and, on creation, its ProfileToCustomerRel link.
 * addOrUpdateProfileCollectionDO then adds a Collection with its ProfileToCollection link and
 * CollectionStatus row, and points the profile's RecentProfileToColln row at it. Each of these two
 * write methods gathers its rows in one DataObject, saves them with a single DataAccess.update and
 * returns the generated id. createConfigDataDO only builds ConfigData rows and leaves saving them
 * to the caller.
 */
package com.me.bmp.server.profiles;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Profile rows: the profile with its customer, its collections (the most recent one in
 * RecentProfileToColln, with its status) and the ConfigData of a new configuration.
 */
public class BSPProfileHandler {

    /**
     * Created lazily by getInstance; only getCollection and getProfileInfoFromCollectionID need
     * the instance, since every other method is static.
     */
    private static BSPProfileHandler profileHandler = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BSPProfileHandler getInstance() {
        if (profileHandler == null) {
            profileHandler = new BSPProfileHandler();
        }
        return profileHandler;
    }

    /** Adds the profile when the JSON has no PROFILE_ID, else updates the keys the JSON has. */
    public static Long addOrUpdateProfile(JSONObject json) throws DataAccessException {
        // PROFILE_ID picks the path: when it is absent the DataObject starts empty, and when it is
        // present the stored profile is fetched.
        Long profileId = json.has("PROFILE_ID") ? json.getLong("PROFILE_ID") : null;
        DataObject profileDO = profileId == null ? new WritableDataObject() : DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId));
        Row profileRow = profileDO.getRow("Profile");
        // A PROFILE_ID that matches no stored row also leaves profileRow null, so a new profile is
        // added instead of failing, and the given id is not set on the new row.
        boolean isAdded = profileRow == null;
        if (isAdded) {
            profileRow = new Row("Profile");
            // The identifier is set only at creation. A supplied one is kept; otherwise it is the
            // fixed prefix followed by a random UUID. Later updates never change it.
            profileRow.set("PROFILE_PAYLOAD_IDENTIFIER", json.optString("PROFILE_PAYLOAD_IDENTIFIER", "com.me.bmp.profile." + UUID.randomUUID()));
            profileRow.set("CREATION_TIME", System.currentTimeMillis());
        }
        for (String key : new String[]{"PROFILE_NAME", "PROFILE_DESCRIPTION", "PROFILE_TYPE", "SCOPE", "PLATFORM_TYPE", "CREATED_BY", "LAST_MODIFIED_BY"}) {
            // On creation every listed key present in the JSON is copied. On update PROFILE_TYPE
            // and CREATED_BY are skipped, so a JSON holding PROFILE_NAME and PROFILE_TYPE for an
            // existing profile changes only the name. Keys absent from the JSON keep their stored
            // values.
            if (json.has(key) && (isAdded || !key.equals("PROFILE_TYPE") && !key.equals("CREATED_BY"))) {
                profileRow.set(key, json.get(key));
            }
        }
        // Set on both paths, so every save refreshes the modification time.
        profileRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
        if (isAdded) {
            profileDO.addRow(profileRow);
            Row customerRow = new Row("ProfileToCustomerRel");
            // The link reads PROFILE_ID from the Profile row before anything is saved; both rows
            // sit in the same DataObject so that the one update at the end writes them together.
            customerRow.set("PROFILE_ID", profileRow.get("PROFILE_ID"));
            // Without CUSTOMER_ID in the JSON, the profile is linked to the customer that
            // CustomerInfoUtil currently reports.
            Long customerId = json.has("CUSTOMER_ID") ? json.getLong("CUSTOMER_ID") : CustomerInfoUtil.getInstance().getCustomerId();
            customerRow.set("CUSTOMER_ID", customerId);
            profileDO.addRow(customerRow);
        } else {
            profileDO.updateRow(profileRow);
        }
        DataAccess.update(profileDO);
        return (Long) profileRow.get("PROFILE_ID");
    }

    /** A new collection of the profile, now its most recent one, with status 1. */
    public static Long addOrUpdateProfileCollectionDO(JSONObject json) throws DataAccessException {
        // Every call creates a new Collection and none is reused, so two calls for one profile
        // leave two collections, with the second one as the recent one. getLong throws when
        // PROFILE_ID is missing.
        Long profileId = json.getLong("PROFILE_ID");
        // The DataObject starts with only the profile's RecentProfileToColln rows, which is what
        // getRow finds below; the new rows are added to it so one update saves everything.
        DataObject collectionDO = DataAccess.get("RecentProfileToColln", equal("RecentProfileToColln", "PROFILE_ID", profileId));
        Row collectionRow = new Row("Collection");
        collectionRow.set("COLLECTION_NAME", json.optString("PROFILE_NAME", null));
        collectionDO.addRow(collectionRow);
        Row profileToCollection = new Row("ProfileToCollection");
        profileToCollection.set("PROFILE_ID", profileId);
        profileToCollection.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        collectionDO.addRow(profileToCollection);
        Row statusRow = new Row("CollectionStatus");
        statusRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        statusRow.set("PROFILE_COLLECTION_STATUS", 1);
        collectionDO.addRow(statusRow);
        Row recentRow = collectionDO.getRow("RecentProfileToColln");
        // A profile's first collection creates the recent-collection row; each later one repoints
        // that existing row to the new COLLECTION_ID.
        if (recentRow == null) {
            recentRow = new Row("RecentProfileToColln");
            recentRow.set("PROFILE_ID", profileId);
            recentRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionDO.addRow(recentRow);
        } else {
            recentRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionDO.updateRow(recentRow);
        }
        DataAccess.update(collectionDO);
        return (Long) collectionRow.get("COLLECTION_ID");
    }

    public static Long getRecentProfileCollectionID(Long profileId) throws DataAccessException {
        return (Long) DataAccess.get("RecentProfileToColln", equal("RecentProfileToColln", "PROFILE_ID", profileId)).getFirstValue("RecentProfileToColln", "COLLECTION_ID");
    }

    public static int getRecentProfileCollectionStatus(Long profileId) throws DataAccessException {
        // Two reads: first the recent collection id, then that collection's status.
        return getCollectionStatus(getRecentProfileCollectionID(profileId));
    }

    public static int getCollectionStatus(Long collectionId) throws DataAccessException {
        // The stored value is cast to Integer and unboxed to int, so a null value would throw
        // NullPointerException.
        return (Integer) DataAccess.get("CollectionStatus", equal("CollectionStatus", "COLLECTION_ID", collectionId)).getFirstValue("CollectionStatus", "PROFILE_COLLECTION_STATUS");
    }

    public static String getProfileIdentifierFromProfileID(Long profileId) throws DataAccessException {
        return (String) DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId)).getFirstValue("Profile", "PROFILE_PAYLOAD_IDENTIFIER");
    }

    public DataObject getCollection(Long collectionId) throws SyMException {
        try {
            return DataAccess.get("Collection", equal("Collection", "COLLECTION_ID", collectionId));
        } catch (DataAccessException ex) {
            // Database failures surface as SyMException code 1001, with the original exception as
            // the cause.
            throw new SyMException(1001, ex);
        }
    }

    /** PROFILE_ID and PLATFORM_TYPE of the profile owning the collection; empty when none does. */
    public Map<String, Object> getProfileInfoFromCollectionID(Long collectionId) throws DataAccessException {
        Map<String, Object> profileInfo = new HashMap<>();
        Object profileId = DataAccess.get("ProfileToCollection", equal("ProfileToCollection", "COLLECTION_ID", collectionId)).getFirstValue("ProfileToCollection", "PROFILE_ID");
        // PROFILE_ID comes from ProfileToCollection and PLATFORM_TYPE from the Profile row it
        // points to.
        Row profileRow = DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId)).getRow("Profile");
        if (profileRow != null) {
            profileInfo.put("PROFILE_ID", profileId);
            profileInfo.put("PLATFORM_TYPE", profileRow.get("PLATFORM_TYPE"));
        }
        return profileInfo;
    }

    /** A ConfigData of the collection, not yet added, from CONFIG_ID, CONFIG_NAME and COLLECTION_ID. */
    public static DataObject createConfigDataDO(HashMap configDataMap) throws DataAccessException {
        DataObject configDO = new WritableDataObject();
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_ID", configDataMap.get("CONFIG_ID"));
        configData.set("LABEL", configDataMap.get("CONFIG_NAME"));
        configDO.addRow(configData);
        Row collectionRel = new Row("CfgDataToCollection");
        // CONFIG_DATA_ID is read from the ConfigData row before it is saved, so the caller must
        // save both rows together from this DataObject.
        collectionRel.set("CONFIG_DATA_ID", configData.get("CONFIG_DATA_ID"));
        collectionRel.set("COLLECTION_ID", configDataMap.get("COLLECTION_ID"));
        configDO.addRow(collectionRel);
        return configDO;
    }

    /**
     * CONFIG_NAME is looked up by CONFIG_ID through ConfigRetriever. getInt and getLong throw when
     * CONFIG_ID or COLLECTION_ID is missing from the form.
     */
    public static DataObject createConfigDataDO(JSONObject form) throws DataAccessException {
        HashMap configDataMap = new HashMap();
        configDataMap.put("CONFIG_ID", form.getInt("CONFIG_ID"));
        configDataMap.put("CONFIG_NAME", ConfigRetriever.getConfigName(form.getInt("CONFIG_ID")));
        configDataMap.put("COLLECTION_ID", form.getLong("COLLECTION_ID"));
        return createConfigDataDO(configDataMap);
    }
}
