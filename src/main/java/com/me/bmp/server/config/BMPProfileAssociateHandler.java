/*
 * Writes profile associations and queues the resulting commands. Associating updates the
 * recent-profile rows of groups and devices, marks devices yet to apply, recounts the per-resource
 * profile summaries and schedules an InstallProfile task. Disassociating works out which devices
 * lose the profile and schedules a RemoveProfile task with a removal list per collection. Group
 * operations expand to their members, and association narrows devices through getManagedResources
 * first. The Properties entry points catch and log failures, except
 * disAssociateCollectionForResource.
 */
package com.me.bmp.server.config;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.profiles.BSPProfileDistributionHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.status.StatusConstants;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Associates profile collections with devices and groups. The distribution properties are
 * resourceList (device ids) or groupList (group ids) and profileCollnMap (profile id to collection
 * id). A device's profile comes from RecentProfileForResource; ASSOCIATED_BY_GROUP is true while it
 * has the profile only through a group. Commands are assigned by AssignBMPCommandTask, handed to
 * the host scheduler.
 */
public class BMPProfileAssociateHandler {

    private static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    /**
     * The status written to CollnToResources for devices that have just been given a collection.
     */
    private static final int YET_TO_APPLY = 12;
    private static BMPProfileAssociateHandler associateHandler = null;

    public static synchronized BMPProfileAssociateHandler getInstance() {
        if (associateHandler == null) {
            associateHandler = new BMPProfileAssociateHandler();
        }
        return associateHandler;
    }

    private static Criteria in(String table, String column, List values) {
        return new Criteria(Column.getColumn(table, column), values.toArray(), QueryConstants.IN);
    }

    /**
     * The distribution properties for the ids under idsKey in the request and the profile's latest
     * published collection; refused when the profile is not the customer's or never published.
     */
    public Properties getDistributionProperties(Long profileId, Map request, String idsKey, String listKey) throws DataAccessException {
        // The ids come from a JSON array under idsKey in the request; an empty list is rejected
        // with 400.
        List ids = JSONUtil.getInstance().convertLongJSONArrayTOList(JSONUtil.mapToJSON(request).optJSONArray(idsKey));
        if (ids.isEmpty()) {
            throw new APIException(Response.Status.BAD_REQUEST, null, idsKey + " is required");
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        query.addJoin(new Join("ProfileToCollection", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ProfileToCollection", "*"));
        // Only collections of a profile owned by the current customer and in published status
        // qualify.
        query.setCriteria(equal("ProfileToCollection", "PROFILE_ID", profileId)
                .and(equal("ProfileToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId()))
                .and(equal("CollectionStatus", "PROFILE_COLLECTION_STATUS", StatusConstants.PROFILE_PUBLISHED)));
        Long collectionId = null;
        for (Object id : DBUtil.getColumnValuesAsList(DataAccess.get(query).getRows("ProfileToCollection"), "COLLECTION_ID")) {
            // Keeps the largest collection id, so published collections 7 and 9 give 9.
            collectionId = collectionId == null || (Long) id > collectionId ? (Long) id : collectionId;
        }
        if (collectionId == null) {
            throw new APIException(Response.Status.NOT_FOUND, null, "No published profile " + profileId);
        }
        // A single-entry map, profile to collection, in the shape the associate methods read.
        Map<Long, Long> profileCollnMap = new HashMap<>();
        profileCollnMap.put(profileId, collectionId);
        Properties props = new Properties();
        props.put(listKey, ids);
        props.put("profileCollnMap", profileCollnMap);
        return props;
    }

    /** {key: [{resource_id, name, collection_id, status}], count} of the devices or groups that have the profile. */
    public JSONObject getAssignedResources(BSPProfileDistributionHandler handler, Long profileId, String key) throws Exception {
        new BSPProfileFacade().validateIfProfileFound(new HashSet<>(Arrays.asList(profileId)));
        // Maps resource id to collection id for the profile's recent collection. Names and
        // statuses are then fetched in two batch reads and matched per resource in memory.
        Map<Long, Long> assigned = handler.getManagedResourcesAssignedForProfile(BSPProfileHandler.getRecentProfileCollectionID(profileId));
        JSONArray resources = new JSONArray();
        if (!assigned.isEmpty()) {
            List ids = new ArrayList(assigned.keySet());
            DataObject names = DataAccess.get("Resource", in("Resource", "RESOURCE_ID", ids));
            DataObject statuses = DataAccess.get("CollnToResources", in("CollnToResources", "RESOURCE_ID", ids));
            for (Map.Entry<Long, Long> entry : assigned.entrySet()) {
                JSONObject resource = new JSONObject();
                resource.put("resource_id", entry.getKey());
                resource.put("name", names.getValue("Resource", "NAME", equal("Resource", "RESOURCE_ID", entry.getKey())));
                resource.put("collection_id", entry.getValue());
                // The status is taken from the row for this resource and its assigned collection,
                // not from any other collection of that resource.
                resource.put("status", statuses.getValue("CollnToResources", "STATUS", equal("CollnToResources", "RESOURCE_ID", entry.getKey())
                        .and(equal("CollnToResources", "COLLECTION_ID", entry.getValue()))));
                resources.put(resource);
            }
        }
        return new JSONObject().put(key, resources).put("count", resources.length());
    }

    public void associateCollectionForResource(Properties props) {
        try {
            // Ids not managed by both the host and the browser agent are dropped before any row is
            // written; byGroup false marks the association as direct.
            List resources = getManagedResources((List) props.get("resourceList"));
            associateDevices(resources, (Map<Long, Long>) props.get("profileCollnMap"), false);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while associating profiles to devices", ex);
        }
    }

    public void associateCollectionForGroup(Properties props) {
        try {
            List groups = (List) props.get("groupList");
            Map<Long, Long> profileCollnMap = (Map<Long, Long>) props.get("profileCollnMap");
            for (Map.Entry<Long, Long> entry : profileCollnMap.entrySet()) {
                // One read per profile fetches the groups' existing rows, so setRecentProfile can
                // update them or add new ones before a single update.
                DataObject dO = DataAccess.get("RecentProfileForGroup", in("RecentProfileForGroup", "GROUP_ID", groups).and(equal("RecentProfileForGroup", "PROFILE_ID", entry.getKey())));
                for (Object groupId : groups) {
                    // Passing null for byGroup leaves ASSOCIATED_BY_GROUP untouched on group rows.
                    setRecentProfile(dO, "RecentProfileForGroup", "GROUP_ID", groupId, entry, null);
                }
                DataAccess.update(dO);
            }
            // Group summaries are recounted once the rows are written, then the members are
            // associated with byGroup true.
            updateGroupProfileSummary(groups);
            associateDevices(getManagedResources(getGroupMembers(groups)), profileCollnMap, true);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while associating profiles to groups", ex);
        }
    }

    public void disAssociateCollectionForResource(Properties props) {
        List resources = (List) props.get("resourceList");
        Map<Long, Long> profileCollnMap = (Map<Long, Long>) props.get("profileCollnMap");
        HashMap<Long, List> removal = new HashMap<>();
        // Every collection's removal list is the whole resource list, without the group or direct
        // checks made for groups.
        for (Long collectionId : profileCollnMap.values()) {
            removal.put(collectionId, resources);
        }
        assignCommands(resources, profileCollnMap, "RemoveProfile", removal);
    }

    /**
     * Members keep a profile they have directly or through another group that still has it; the
     * others lose it.
     */
    public void disAssociateCollectionForGroup(Properties props) {
        try {
            List groups = (List) props.get("groupList");
            Map<Long, Long> profileCollnMap = (Map<Long, Long>) props.get("profileCollnMap");
            List members = getGroupMembers(groups);
            List resources = new ArrayList();
            HashMap<Long, List> removal = new HashMap<>();
            for (Map.Entry<Long, Long> entry : profileCollnMap.entrySet()) {
                Criteria profile = equal("RecentProfileForGroup", "PROFILE_ID", entry.getKey());
                // The groups' rows are deleted first, so the read below sees only the groups that
                // still have the profile.
                DataAccess.delete("RecentProfileForGroup", profile.and(in("RecentProfileForGroup", "GROUP_ID", groups)));
                List removed = new ArrayList(members);
                // removed starts as every member, drops the members of groups that still have the
                // profile, then drops those whose device row has ASSOCIATED_BY_GROUP false. For
                // members 1, 2 and 3, where 2 is in another group with the profile and 3 has it
                // directly, only 1 is left.
                removed.removeAll(getGroupMembers(DBUtil.getColumnValuesAsList(DataAccess.get("RecentProfileForGroup", profile).getRows("RecentProfileForGroup"), "GROUP_ID")));
                if (!removed.isEmpty()) {
                    removed.removeAll(DBUtil.getColumnValuesAsList(DataAccess.get("RecentProfileForResource", in("RecentProfileForResource", "RESOURCE_ID", removed)
                            .and(equal("RecentProfileForResource", "PROFILE_ID", entry.getKey())).and(equal("RecentProfileForResource", "ASSOCIATED_BY_GROUP", false)))
                            .getRows("RecentProfileForResource"), "RESOURCE_ID"));
                }
                removal.put(entry.getValue(), removed);
                // resources gathers the union of all removal lists, without duplicates, for the
                // single task.
                removed.stream().filter(id -> !resources.contains(id)).forEach(resources::add);
            }
            updateGroupProfileSummary(groups);
            assignCommands(resources, profileCollnMap, "RemoveProfile", removal);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while disassociating profiles from groups", ex);
        }
    }

    private void associateDevices(List resources, Map<Long, Long> profileCollnMap, boolean byGroup) throws DataAccessException {
        // An empty list returns before any write or task.
        if (resources.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, Long> entry : profileCollnMap.entrySet()) {
            DataObject dO = DataAccess.get("RecentProfileForResource", in("RecentProfileForResource", "RESOURCE_ID", resources).and(equal("RecentProfileForResource", "PROFILE_ID", entry.getKey())));
            for (Object resourceId : resources) {
                // Each resource's row for the profile is added or moved to the new collection.
                setRecentProfile(dO, "RecentProfileForResource", "RESOURCE_ID", resourceId, entry, byGroup);
            }
            DataAccess.update(dO);
            // Status is set per collection for all the resources, before the summary recount and
            // the install task.
            BSPCollectionStatusUpdate.getInstance().updateCollnToResourcesRow(resources, entry.getValue(), YET_TO_APPLY, "dc.db.mdm.collection.Yet_to_apply_the_policy");
        }
        updateDeviceProfileSummary(resources);
        // The task is scheduled only after the rows and statuses are written.
        assignCommands(resources, profileCollnMap, "InstallProfile", null);
    }

    private void setRecentProfile(DataObject dO, String table, String column, Object id, Map.Entry<Long, Long> entry, Boolean byGroup) throws DataAccessException {
        Row row = dO.getRow(table, equal(table, column, id));
        if (row == null) {
            row = new Row(table);
            row.set(column, id);
            row.set("PROFILE_ID", entry.getKey());
            dO.addRow(row);
        }
        row.set("COLLECTION_ID", entry.getValue());
        // A direct association (false) always sets the flag to false. A group association (true)
        // sets it only where it is null, so a device holding the profile directly keeps false and
        // a new row gets true. Null leaves the flag as it is.
        if (byGroup != null && (!byGroup || row.get("ASSOCIATED_BY_GROUP") == null)) {
            row.set("ASSOCIATED_BY_GROUP", byGroup);
        }
    }

    private List getGroupMembers(List groups) throws DataAccessException {
        if (groups.isEmpty()) {
            return new ArrayList();
        }
        // Each member is kept once, in the order first met across all groups.
        Iterator rows = DataAccess.get("CustomGroupMemberRel", in("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groups)).getRows("CustomGroupMemberRel");
        List members = new ArrayList();
        for (Object id : DBUtil.getColumnValuesAsList(rows, "MEMBER_RESOURCE_ID")) {
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        return members;
    }

    /** The given computers that the host and the browser agent both manage. */
    private List getManagedResources(List resources) throws DataAccessException {
        if (resources.isEmpty()) {
            // An empty input is returned as is, without a query.
            return resources;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        // The inner join with ManagedResourceBsp plus the managed criteria keeps only computers
        // that both sides manage.
        query.setCriteria(in("ManagedComputer", "RESOURCE_ID", resources).and(BMPCriteria.getManagedCriteria()));
        return DBUtil.getColumnValuesAsList(DataAccess.get(query).getRows("ManagedComputer"), "RESOURCE_ID");
    }

    private void assignCommands(List resources, Map<Long, Long> profileCollnMap, String commandName, HashMap<Long, List> directRemoval) {
        List collectionList = new ArrayList();
        List profileCollectionList = new ArrayList();
        for (Long collectionId : profileCollnMap.values()) {
            Properties collection = new Properties();
            // Each collection is also described as a Properties entry with commandName Profile.
            collection.put("commandName", "Profile");
            collection.put("COLLECTION_ID", collectionId);
            profileCollectionList.add(collection);
            collectionList.add(collectionId);
        }
        Properties taskProps = new Properties();
        taskProps.put("resourceList", resources);
        taskProps.put("collectionList", collectionList);
        taskProps.put("profileCollnMap", profileCollnMap);
        taskProps.put("commandName", commandName);
        taskProps.put("profileCollectionList", profileCollectionList);
        // The removal map is sent only by the RemoveProfile callers; the install path passes null.
        if (directRemoval != null) {
            taskProps.put("collnToProfileDirectRemovalResources", directRemoval);
        }
        HashMap taskInfo = new HashMap();
        taskInfo.put("taskName", "AssignBMPCommandTask");
        taskInfo.put("schedulerTime", System.currentTimeMillis());
        // The task runs asynchronously, so this returns before commands are assigned, and task
        // failures do not reach the caller.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.bmp.server.config.task.AssignBMPCommandTask", taskInfo, taskProps);
    }

    /**
     * Clears the pending commandName commands of the profiles' collections from the resources;
     * olderOnly keeps the given collections' own commands.
     */
    public void removeCollectionCommandsForSameProfile(List resources, Map<Long, Long> profileCollnMap, boolean olderOnly, String commandName) throws DataAccessException {
        for (Map.Entry<Long, Long> entry : profileCollnMap.entrySet()) {
            // Takes every collection linked to the profile. With olderOnly the given one is
            // removed, so for collections 5 and 8 with 8 given, only 5's commands are cleared.
            List collections = DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("ProfileToCollection", "PROFILE_ID", entry.getKey()), "COLLECTION_ID");
            if (olderOnly) {
                collections.remove(entry.getValue());
            }
            deleteCommands(collections, commandName, resources);
        }
    }

    public void removeInstallProfileCommand(List resources, Map<Long, Long> profileCollnMap) throws DataAccessException {
        deleteCommands(new ArrayList(profileCollnMap.values()), "InstallProfile", resources);
    }

    private void deleteCommands(List collections, String commandName, List resources) throws DataAccessException {
        if (!collections.isEmpty()) {
            // Looking the commands up also creates any missing command and collection-link rows;
            // only after that are the resources' pending pairs deleted.
            List commands = BMPCommandRepository.getInstance().getCollectionIdsCommandList(collections, commandName);
            BMPCommandRepository.getInstance().clearCommandsFromCacheForResources(commands, resources, 1);
            BMPCommandRepository.getInstance().deleteResourcesCommands(commands, resources, 1);
        }
    }

    /** Removes the resources' recent-profile rows of the collection's profile. */
    public void deleteRecentProfileForResourceListCollection(List resources, Long collectionId) throws DataAccessException {
        if (resources != null && !resources.isEmpty()) {
            // The profile is taken from the collection's first ProfileToCollection row; a
            // collection with no such row makes get(0) throw.
            Object profileId = DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("ProfileToCollection", "COLLECTION_ID", collectionId), "PROFILE_ID").get(0);
            DataAccess.delete("RecentProfileForResource", in("RecentProfileForResource", "RESOURCE_ID", resources).and(equal("RecentProfileForResource", "PROFILE_ID", profileId)));
        }
    }

    public void updateDeviceProfileSummary(List resources) throws DataAccessException {
        updateProfileSummary("RecentProfileForResource", "RESOURCE_ID", resources);
    }

    public void updateGroupProfileSummary(List<Long> groups) throws DataAccessException {
        updateProfileSummary("RecentProfileForGroup", "GROUP_ID", groups);
    }

    /** BSPResourceToProfileSummary: the extension profiles in APP_COUNT, the others in PROFILE_COUNT. */
    private void updateProfileSummary(String table, String column, List ids) throws DataAccessException {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.addJoin(new Join(table, "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(table, "*"));
        query.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
        query.addSelectColumn(Column.getColumn("Profile", "PROFILE_TYPE"));
        query.setCriteria(in(table, column, ids));
        DataObject profiles = DataAccess.get(query);
        List extensions = Arrays.asList(BMPProfileConstant.BSP_EXTENSION_TYPES);
        // Summary rows are keyed by RESOURCE_ID, which holds group ids when table is
        // RecentProfileForGroup.
        DataObject summary = DataAccess.get("BSPResourceToProfileSummary", in("BSPResourceToProfileSummary", "RESOURCE_ID", ids));
        for (Object id : ids) {
            // Counts are recomputed from scratch for each id, so an id with no rows gets 0 and 0.
            // A device with three profiles, one of an extension type, gets APP_COUNT 1 and
            // PROFILE_COUNT 2.
            int profileCount = 0;
            int appCount = 0;
            Iterator rows = profiles.getRows(table, equal(table, column, id));
            while (rows.hasNext()) {
                Object type = profiles.getValue("Profile", "PROFILE_TYPE", equal("Profile", "PROFILE_ID", ((Row) rows.next()).get("PROFILE_ID")));
                if (extensions.contains(type)) {
                    appCount++;
                } else {
                    profileCount++;
                }
            }
            Row row = summary.getRow("BSPResourceToProfileSummary", equal("BSPResourceToProfileSummary", "RESOURCE_ID", id));
            if (row == null) {
                row = new Row("BSPResourceToProfileSummary");
                row.set("RESOURCE_ID", id);
                summary.addRow(row);
            }
            row.set("PROFILE_COUNT", profileCount);
            row.set("APP_COUNT", appCount);
        }
        // A single update writes all the new and changed summary rows.
        DataAccess.update(summary);
    }
}
