/*
 * Stores, publishes, clones and deletes the payload configurations of profile collections, driven
 * by JSON forms. A form bean class, looked up by configuration id through ConfigRetriever and
 * created by reflection, turns each form into a DataObject that BSPUtil's persistence then writes.
 * The JSON object passed in is also used to return values: collection methods write COLLECTION_ID,
 * PROFILE_ID and status keys into it, and addOrModifyConfiguration writes back the
 * CONFIG_DATA_ITEM_ID it saved. Deleting a profile first gathers its linked resources and groups,
 * then removes ConfigData, Collection and Profile rows, and then refreshes the device and group
 * summaries. All methods are static and share two loggers.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.webclient.formbean.BMPDefaultFormBean;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so callers use the static methods directly.
 */
public class BMPProfileConfigHandler {

    /**
     * General log for payload changes, deletions and errors.
     */
    public static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Audit log: the add, modify and remove paths write tab-separated lines of profile id,
     * collection id, kind, platform type, action and details.
     */
    public static Logger profileLogger = Logger.getLogger("BMPProfileConfigLogger");

    /**
     * Resolves the configuration id from the CURRENT_CONFIG name and loads that item's stored
     * DataObject. It lets the form bean apply the edited form to it and writes the result back
     * with update. The nested form must contain CONFIG_DATA_ITEM_ID, because getLong throws when
     * it is absent.
     */
    private static void saveModifiedConfiguration(JSONObject jsonObject) throws SyMException, Exception {

        String configName = (String) jsonObject.get("CURRENT_CONFIG");
        int configID = BMPConfigUtil.getConfigID(configName);

        // With this flag false, the form given to the bean is always the object nested under the
        // configuration name.
        Boolean isAppConfig = false;

        // The bean API takes an array of forms, so the single form is wrapped in a one-element
        // array.
        JSONObject[] singleJSONForm = new JSONObject[1];

        if (!isAppConfig) {
            singleJSONForm[0] = jsonObject.getJSONObject(configName);
        } else {
            singleJSONForm[0] = jsonObject;
        }

        // The bean class must have a public no-argument constructor; a missing class or failed
        // construction propagates as an exception to the caller.
        BMPDefaultFormBean formClass = (BMPDefaultFormBean) Class.forName(ConfigRetriever.getBeanName(configID)).newInstance();
        Long configDataItemID = singleJSONForm[0].getLong("CONFIG_DATA_ITEM_ID");
        DataObject configDO = BMPConfigUtil.getConfigDataItemsDO(configID, configDataItemID);
        configDO = formClass.getModifiedDO(jsonObject, singleJSONForm, configDO);
        BSPUtil.getPersistence().update(configDO);

    }

    /**
     * Builds a map with one "<LABEL>_COUNT" -> "true" entry per configuration in the collection.
     * For example, labels A and B give {A_COUNT=true, B_COUNT=true}. Configurations sharing a
     * label collapse into one key, and an empty collection yields an empty map.
     */
    public static HashMap getConfiguredStatus(Long collectionID) throws Exception {

        HashMap configuredStatus = new HashMap();
        List configDOList = BMPConfigUtil.getConfigurations(collectionID);
        DataObject configDOFromDB = null;
        String configName = null;

        for (int i = 0; i < configDOList.size(); i++) {
            configDOFromDB = (DataObject) configDOList.get(i);
            configName = (String) configDOFromDB.getFirstValue("ConfigData", "LABEL");
            configuredStatus.put(configName + "_COUNT", "true");
        }

        return configuredStatus;
    }

    /**
     * Chooses between editing and creating from the item id in the nested form, then writes the
     * saved item id back into the top-level JSON for the caller. CURRENT_CONFIG, COLLECTION_ID (a
     * Long) and APP_CONFIG (a Boolean) are required. Here APP_CONFIG only decides whether the
     * audit line says App or Profile.
     */
    public static void addOrModifyConfiguration(JSONObject jsonObject)
            throws Exception {
        Long collectionID = null;
        String configName = null;
        Boolean isAppConfig = Boolean.FALSE;
        Long configDataItemID = null;
        int configID = -1;
        try {
            configName = (String) jsonObject.get("CURRENT_CONFIG");
            collectionID = (Long) jsonObject.get("COLLECTION_ID");
            isAppConfig = (Boolean) jsonObject.get("APP_CONFIG");
            HashMap profileHash = BMPProfileUtil.getInstance().getProfileDetailsForCollectionId(collectionID);
            // Check if the Config DataItem Exist.
            JSONObject configurationJSON = jsonObject.getJSONObject(configName);
            // optLong returns 0 when the key is missing, so the value is never null here. For
            // example, 57 takes the modify path, while an absent or zero id takes the add path.
            configDataItemID = configurationJSON.optLong("CONFIG_DATA_ITEM_ID");
            configID = configurationJSON.optInt("CONFIG_ID");

            if (configDataItemID != null && configDataItemID > 0) {
                saveModifiedConfiguration(jsonObject);
                jsonObject.put("CONFIG_DATA_ITEM_ID", configDataItemID);
                logger.log(Level.INFO,
                        "Profile payload modified. Collection ID: {0}; Payload Name: {1}; ConfigDataItemID: {2}",
                        new Object[]{collectionID, configName, configDataItemID});
                // Profile id and platform type come from the collection's profile details; they
                // are logged even when the map lacks them.
                profileLogger.log(Level.INFO,
                        "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tConfigDataItemID: {5}; Payload Name: {6}",
                        new Object[]{profileHash.get("PROFILE_ID"), collectionID,
                            isAppConfig ? "App" : "Profile",
                            profileHash.get("PLATFORM_TYPE"),
                            "PAYLOAD_MODIFIED", configDataItemID, configName});

            } else {
                configDataItemID = addConfiguration(jsonObject);
                jsonObject.put("CONFIG_DATA_ITEM_ID", configDataItemID);
                logger.log(Level.INFO,
                        "Profile payload created. Collection ID: {0}; Payload Name: {1}; ConfigDataItemID: {2}",
                        new Object[]{collectionID, configName, configDataItemID});
                profileLogger.log(Level.INFO,
                        "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\tConfigDataItemID: {5}; Payload Name: {6}",
                        new Object[]{profileHash.get("PROFILE_ID"), collectionID,
                            isAppConfig ? "App" : "Profile",
                            profileHash.get("PLATFORM_TYPE"),
                            "PAYLOAD_ADDED", configDataItemID, configName});
            }
        } catch (APIException exp) {
            // Only the fixed code IAM0006 is passed on; the caught APIException is not given as a
            // cause.
            throw new APIException("IAM0006");
        } catch (Exception exp) {
            // Any other failure is logged and rethrown unchanged.
            logger.log(Level.SEVERE, "Exception while creating profile...", exp);
            throw exp;
        }
    }

    /**
     * Collects the collection properties, adds profile, customer and app details, and persists the
     * collection only when BMPConfigHandler accepts the properties as a mobile configuration.
     * COLLECTION_ID, PROFILE_ID, PLATFORM_TYPE and LAST_MODIFIED_BY are required. The platform
     * cast unboxes an Integer, so any other type throws ClassCastException.
     */
    public static void publishProfile(JSONObject jsonObject) throws Exception {
        // When the caller supplies no customer, the current customer from CustomerInfoUtil is
        // used.
        Long customerID = (Long) jsonObject.opt("CUSTOMER_ID");
        if (customerID == null) {
            customerID = CustomerInfoUtil.getInstance().getCustomerId();
        }
        Long collectionID = (Long) jsonObject.get("COLLECTION_ID");
        Long profileID = (Long) jsonObject.get("PROFILE_ID");
        int platformType = (int) jsonObject.get("PLATFORM_TYPE");
        Boolean isAppPolicy = jsonObject.optBoolean("APP_CONFIG", false);
        logger.log(Level.INFO, "Profile going to published. ProfileID : {0}; CollectionID : {1}; Platform : {2}; IsAppConfig : {3}", new Object[]{profileID, collectionID, platformType, isAppPolicy});
        Properties properties = getCollectionProperties(collectionID);
        properties.put("CUSTOMER_ID", customerID);
        properties.put("PROFILE_ID", profileID);
        properties.put("APP_CONFIG", isAppPolicy);
        properties.put("LAST_MODIFIED_BY", (Long) jsonObject.get("LAST_MODIFIED_BY"));
        // App policies must carry APP_ID. addConfig defaults to true and hasAppConfiguration
        // defaults to false when their flags are absent.
        if (isAppPolicy) {
            Long appId = jsonObject.getLong("APP_ID");
            properties.put("APP_ID", appId);
            properties.put("addConfig", jsonObject.optBoolean("isNewVersionAppDetected", true));
            properties.put("hasAppConfiguration", jsonObject.optBoolean("HAS_APP_CONFIGURATION", false));
        } else {
            String payloadIdentifier = BSPProfileHandler.getProfileIdentifierFromProfileID(profileID);
            // A profile payload identifier is added only when one is found for the profile id.
            if (payloadIdentifier != null) {
                properties.put("PROFILE_PAYLOAD_IDENTIFIER", payloadIdentifier);
            }
        }
        properties.put("PLATFORM_TYPE", platformType);
        if (BMPConfigHandler.getInstance().isMobileConfig(properties)) {
            BMPConfigHandler.getInstance().persistCollection(properties);
        }
    }

    /**
     * Copies every configuration of one collection into another collection id. For each
     * configuration it builds a fresh ConfigData DataObject, merges it into one aggregate object,
     * and lets the form bean copy the item data into that aggregate. A single add after the loop
     * writes everything. If any step throws, that add is never reached, so this method writes
     * nothing.
     */
    public static DataObject cloneConfigurations(Long collectionID, Long clonedCollectionID) throws SyMException {
        DataObject finalClonedConfigDO = null;

        try {

            List configDOList = BMPConfigUtil.getConfigurations(collectionID);

            finalClonedConfigDO = (DataObject) BSPUtil.getPersistence().constructDataObject();
            DataObject cloneConfigDO = null;

            for (int i = 0; i < configDOList.size(); i++) {
                DataObject configDOFromDB = (DataObject) configDOList.get(i);
                Integer configID = (Integer) configDOFromDB.getFirstValue("ConfigData", "CONFIG_ID");
                String configName = (String) configDOFromDB.getFirstValue("ConfigData", "LABEL");

                String beanName = ConfigRetriever.getInstance().getBeanName(configID);
                // Configurations with no registered bean fall back to a default bean class name.
                if (beanName == null) {
                    beanName = "com.me.mdm.webclient.formbean.MDMDefaultFormBean";
                }

                HashMap configDataMap = new HashMap();
                configDataMap.put("CONFIG_ID", new Integer(configID.intValue()));
                configDataMap.put("CONFIG_NAME", configName);
                configDataMap.put("COLLECTION_ID", clonedCollectionID);

                cloneConfigDO = BSPProfileHandler.createConfigDataDO(configDataMap);

                // A null result is not merged, but the bean still receives the aggregate object.
                if (cloneConfigDO != null) {
                    finalClonedConfigDO.merge(cloneConfigDO);
                }

                BMPDefaultFormBean formBean = (BMPDefaultFormBean) Class.forName(beanName).newInstance();
                formBean.cloneConfigDO(configID, configDOFromDB, finalClonedConfigDO);

            }

            // For a source collection with no configurations, an empty object is added and
            // returned.
            BSPUtil.getPersistence().add(finalClonedConfigDO);
        } catch (Exception exp) {
            profileLogger.log(Level.INFO, "Exception occurred while cloning the configuration", exp);
            // Failures are logged and wrapped as SyMException code 1002 with the caught exception
            // as the cause.
            throw new SyMException(1002, exp);
        }

        return finalClonedConfigDO;
    }

    /**
     * Bundles the collection id, the collection's DataObject and its list of configuration
     * DataObjects with the fixed values isMobileConfig TRUE and userName "admin". publishProfile
     * extends these properties before persisting them.
     */
    public static Properties getCollectionProperties(Long collectionID) throws SyMException {

        Properties properties = new Properties();

        DataObject collectionDO = BSPProfileHandler.getInstance().getCollection(collectionID);
        List configDOList = BMPConfigUtil.getConfigurations(collectionID);
        properties.put("collectionId", collectionID);
        properties.put("collectionDO", collectionDO);
        properties.put("configDOList", configDOList);
        properties.put("isMobileConfig", Boolean.TRUE);
        properties.put("userName", "admin");
        return properties;
    }

    /**
     * Removes the configuration named configName from one collection and reports success. A null
     * collection returns false without any queries. The result turns true as soon as the delete
     * call returns, so a later failure in the audit lookup is logged but still reports true. A
     * failure before that leaves it false.
     */
    public static boolean deleteConfiguration(Long collectionID, String configName) {
        boolean isDeleted = false;

        if (collectionID != null) {
            try {

                Integer configID = BMPConfigUtil.getConfigID(configName);

                Long configDataID = getConfigDataID(collectionID, configID);

                BMPConfigUtil.deleteConfiguration(configDataID);

                isDeleted = true;

                Map<String, Object> profileInfo = new BSPProfileHandler().getProfileInfoFromCollectionID(collectionID);
                if (!profileInfo.isEmpty()) {
                    // The audit line is written only when profile info exists for the collection.
                    profileLogger.log(Level.INFO, "{0}\t\t{1}\t\t{2}\t\t{3}\t\t{4}\t\t{5}", new Object[]{profileInfo.get("PROFILE_ID"), collectionID, "Profile", profileInfo.get("PLATFORM_TYPE"), "PAYLOAD_REMOVED", "Config Name: " + configName + "; ConfigID:" + configID + "; ConfigDataID: " + configDataID});
                }

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in deleteConfigDataItem ", ex);
            }
        }
        return isDeleted;
    }

    /**
     * Joins Collection to CfgDataToCollection to ConfigData and filters on both ids. It returns
     * the first matching CONFIG_DATA_ID, or null when either argument is null or no row matches.
     */
    protected static Long getConfigDataID(Long collectionID, Integer configID) throws DataAccessException {
        String baseTableName = "Collection";
        Long configDataID = null;
        if ((collectionID != null) && (configID != null)) {
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

            // Selects all columns so that ConfigData rows are present in the result for
            // getFirstValue.
            query.addSelectColumn(new Column(null, "*"));
            Column col = Column.getColumn("Collection", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionID, QueryConstants.EQUAL);

            Column typeCol = Column.getColumn("ConfigData", "CONFIG_ID");
            Criteria typeCri = new Criteria(typeCol, configID, QueryConstants.EQUAL);

            criteria = criteria.and(typeCri);

            query.setCriteria(criteria);

            DataObject resultDO = BSPUtil.getPersistence().get(query);

            if (!resultDO.isEmpty()) {
                configDataID = (Long) resultDO.getFirstValue("ConfigData", "CONFIG_DATA_ID");
            }
        }
        return configDataID;
    }

    /**
     * Saves a new configuration item. It reuses the collection's existing ConfigData for the same
     * configuration id (the first by execution order), or creates one when there is none. It then
     * lets the bean fill the object, updates it, and returns the new item id. The caller's nested
     * form is changed: COLLECTION_ID is written into it. A missing nested form makes optJSONObject
     * return null, so the put throws.
     */
    private static Long addConfiguration(JSONObject jsonObject)
            throws DataAccessException, SyMException, Exception {
        String configName = null;
        JSONObject[] singleConfigForm = null;
        Long configDataItemID = null;
        DataObject configDO = null;

        configName = (String) jsonObject.opt("CURRENT_CONFIG");
        Long collectionID = (Long) jsonObject.get("COLLECTION_ID");
        singleConfigForm = new JSONObject[1];

        singleConfigForm[0] = jsonObject.optJSONObject(configName);
        singleConfigForm[0].put("COLLECTION_ID", collectionID);
        Integer configID = singleConfigForm[0].getInt("CONFIG_ID");

        String beanName = ConfigRetriever.getBeanName(configID);
        BMPDefaultFormBean formClass = (BMPDefaultFormBean) Class.forName(beanName).newInstance();
        List configDataIds = getConfigDataIds(collectionID, singleConfigForm[0].getInt("CONFIG_ID"));
        Long configDataId = null;
        // Only the first id in ORDER_OF_EXECUTION order is used when several ConfigData rows
        // match.
        if (configDataIds.size() > 0) {
            configDataId = (Long) configDataIds.get(0);
        }
        if (configDataId == null) {

            configDO = BSPProfileHandler.createConfigDataDO(singleConfigForm[0]);

        } else {

            configDO = BMPConfigUtil.getConfigurationDO(configDataId);

        }

        configDO = formClass.getDataObject(jsonObject, singleConfigForm, configDO);
        logger.log(Level.INFO, "ProfileConfiHandler: addConfiguration() DataObject before insert: {0}", configDO.toString());
        // The object returned by update replaces the local one, so the fallback read below sees
        // what was stored.
        configDO = BSPUtil.getPersistence().update(configDO);

        // A bean that records the item id does so in the form as a UniqueValueHolder. Its value is
        // read only after the update. Otherwise the id is taken from the first ConfigDataItem row
        // of the updated object.
        if (singleConfigForm[0].has("CONFIG_DATA_ITEM_ID")) {
            configDataItemID = (Long) ((UniqueValueHolder) singleConfigForm[0].get("CONFIG_DATA_ITEM_ID")).getValue();
        } else {
            configDataItemID = (Long) configDO.getFirstValue("ConfigDataItem", "CONFIG_DATA_ITEM_ID");
        }
        return configDataItemID;
    }

    /**
     * Starts as true and becomes false only on DataAccessException. Resources and groups are
     * captured before any deletion so their summaries can be refreshed for the same ids
     * afterwards.
     */
    public static Boolean deleteProfilePermanently(final List<String> profileId, final Long customerId) {
        Boolean deleteSuccess = true;
        try {

            List<Long> uniqueResourceIdList = BMPProfileUtil.getInstance().getResourcesWithAssociatedProfileIds(profileId);
            List<Long> uniqueGroupList = BMPProfileUtil.getInstance().getGroupsWithAssociatedProfileIds(profileId);
            //delete all the configuration for each profile
            deleteConfiguration(profileId.toArray(), customerId);

            // The ids are still strings here; every Profile row whose id is in the list is
            // deleted.
            Criteria criteria = new Criteria(new Column("Profile", "PROFILE_ID"), profileId.toArray(), QueryConstants.IN);
            BSPUtil.getPersistence().delete(criteria);
            deleteSuccess = true;

            BMPProfileAssociateHandler.getInstance().updateDeviceProfileSummary(uniqueResourceIdList);
            BMPProfileAssociateHandler.getInstance().updateGroupProfileSummary(uniqueGroupList);
        } catch (DataAccessException ex) {
            deleteSuccess = false;
            Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, null, ex);
        }
        return deleteSuccess;
    }

    /**
     * Finds the CfgDataToCollection rows of the given profiles, restricted to profiles linked to
     * this customer. It gathers their collection and ConfigData ids into TreeSets, which removes
     * duplicates, and deletes the ConfigData rows first and then the Collection rows. Profiles of
     * another customer add no ids, so their data is untouched.
     */
    public static void deleteConfiguration(Object[] profileIDArr, Long customerId) throws DataAccessException {

        SelectQuery configQuery = new SelectQueryImpl(Table.getTable("Profile"));
        Join profileToCustomerRel = new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN);
        Join profileToCollectionJoin = new Join("Profile", "ProfileToCollection",
                new String[]{"PROFILE_ID"},
                new String[]{"PROFILE_ID"}, "Profile",
                "ProfileToCollection", Join.INNER_JOIN);
        Join collectionToConfigDataJoin = new Join("ProfileToCollection", "CfgDataToCollection",
                new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, "ProfileToCollection",
                "CfgDataToCollection", Join.INNER_JOIN);
        configQuery.addJoin(profileToCollectionJoin);
        configQuery.addJoin(collectionToConfigDataJoin);
        configQuery.addJoin(profileToCustomerRel);

        Criteria customerCriteria = new Criteria(new Column("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

        configQuery.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        configQuery.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileIDArr, QueryConstants.IN, false).and(customerCriteria));

        DataObject cfgdataObject = SyMUtil.getPersistence().get(configQuery);
        Iterator iter = cfgdataObject.getRows("CfgDataToCollection");
        Set<Long> collectionIdList = new TreeSet();
        Set<Long> configDataIdList = new TreeSet();
        while (iter.hasNext()) {
            Row cfgDataToCollectionRow = (Row) iter.next();
            collectionIdList.add((Long) cfgDataToCollectionRow.get("COLLECTION_ID"));
            configDataIdList.add((Long) cfgDataToCollectionRow.get("CONFIG_DATA_ID"));
        }
        Criteria cfgDataDelCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataIdList.toArray(), QueryConstants.IN, false);
        logger.log(Level.INFO, "Deleting from ConfigData table ConfigDataId''s: {0}", configDataIdList);
        SyMUtil.getPersistence().delete(cfgDataDelCriteria);
        Criteria collectionDelCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIdList.toArray(), QueryConstants.IN, false);
        logger.log(Level.INFO, "Deleting from Collection table CollecionId''s: {0}", collectionIdList);
        SyMUtil.getPersistence().delete(collectionDelCriteria);

    }

    /**
     * Splits a comma-separated id string, for example "12,15" into ["12","15"], and deletes those
     * profiles. Spaces are kept, so "12, 15" yields " 15". A null string returns false.
     */
    public static Boolean deleteProfile(final String sProfileID, final Long customerId) throws Exception {

        Boolean successfullyDeleted = false;
        if (sProfileID != null) {
            String[] sArrProfileID = sProfileID.split(",");
            successfullyDeleted = deleteProfilePermanently(Arrays.asList(sArrProfileID), customerId);
        }
        return successfullyDeleted;
    }

    /**
     * Returns CONFIG_ID and LABEL of the ConfigData owning the item and PROFILE_ID of the profile
     * whose collection holds it, or an empty JSON object when the item id matches nothing.
     */
    public static JSONObject getConfigDetailsForConfigDataItem(Long configDataItemID) throws SyMException {

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
            query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));

            query.addSelectColumn(Column.getColumn("ConfigData", "*"));
            query.addSelectColumn(Column.getColumn("ProfileToCollection", "*"));
            query.setCriteria(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));

            DataObject resultDO = BSPUtil.getPersistence().get(query);

            if (!resultDO.isEmpty()) {
                JSONObject json = new JSONObject();
                // getValue with no criteria reads the first row, so an item reached through
                // several collections reports the PROFILE_ID of whichever row comes first.
                json.put("CONFIG_ID", (Integer) resultDO.getValue("ConfigData", "CONFIG_ID", (Criteria) null));
                json.put("LABEL", (String) resultDO.getValue("ConfigData", "LABEL", (Criteria) null));
                json.put("PROFILE_ID", resultDO.getValue("ProfileToCollection", "PROFILE_ID", (Criteria) null));
                return json;
            }
        } catch (DataAccessException ex) {
            // Both data-access and other failures are wrapped as SyMException code 1001.
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
            throw new SyMException(1001, ex2);
        }

        return new JSONObject();
    }

    /**
     * Returns the CONFIG_DATA_ID values linked to a collection, sorted ascending by
     * ORDER_OF_EXECUTION. A null configID returns every configuration of the collection. When
     * nothing matches the list is empty, not null. Failures become SyMException code 1001.
     */
    public static List getConfigDataIds(Long collectionId, Integer configID)
            throws SyMException {
        List configIdList = new ArrayList();
        try {
            String baseTableName = "CfgDataToCollection";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

            query.addSelectColumn(new Column(baseTableName, "*"));
            SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            query.addSortColumn(sortColumn);
            Column col = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);

            if (configID != null) {
                Column typeCol = Column.getColumn("ConfigData", "CONFIG_ID");
                Criteria typeCri = new Criteria(typeCol, configID, QueryConstants.EQUAL);
                criteria = criteria.and(typeCri);
            }

            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                Iterator rows = resultDO.getRows(baseTableName);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    configIdList.add(row.get("CONFIG_DATA_ID"));
                }
            }
        } catch (DataAccessException ex) {
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
            throw new SyMException(1001, ex2);
        }
        return configIdList;
    }

    /**
     * Saves the profile and attaches a collection to it. It reuses the profile's most recent
     * collection with its stored status, or creates a new one with status 1 when the profile has
     * none. It writes COLLECTION_ID and PROFILE_COLLECTION_STATUS into the JSON, replaces the
     * browser links, and adds a configuredStatus object built by getConfiguredStatus.
     */
    public static void modifyProfileCollection(JSONObject jsonObject) throws SyMException, Exception {

        Long clonedCollectionID = null;

        // When the caller supplies no modifier, the current user id is filled in.
        if (!jsonObject.has("LAST_MODIFIED_BY")) {
            Long modifiedUserID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            jsonObject.put("LAST_MODIFIED_BY", modifiedUserID);
        }
        Long profileID = BSPProfileHandler.addOrUpdateProfile(jsonObject);
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);

        if (collectionID == null) {

            collectionID
                    = BSPProfileHandler.addOrUpdateProfileCollectionDO(jsonObject);
            jsonObject.put("COLLECTION_ID", collectionID);
            int collectionStatus = 1;
            jsonObject.put("PROFILE_COLLECTION_STATUS", collectionStatus);
        } else {
            int collectionStatus = BSPProfileHandler.getRecentProfileCollectionStatus(profileID);

            jsonObject.put("COLLECTION_ID", collectionID);
            jsonObject.put("PROFILE_COLLECTION_STATUS", collectionStatus);
        }

        collectionID = (Long) jsonObject.get("COLLECTION_ID");

        addOrUpdatePayloadBrowser(jsonObject);

        HashMap configuredStatus = getConfiguredStatus(collectionID);
        JSONObject configuredStatusJSON = new JSONObject(configuredStatus);
        jsonObject.put("configuredStatus", configuredStatusJSON);

    }

    /**
     * Always creates a new collection for the profile, unlike modifyProfileCollection. PROFILE_ID,
     * COLLECTION_ID and status 1 are written into the JSON. A missing CREATED_BY, or a stored
     * value of -1, is replaced by the current user id.
     */
    public static void addProfileCollection(JSONObject jsonObject) throws SyMException, Exception {

        Long createdUserID = jsonObject.optLong("CREATED_BY", -1);
        if (createdUserID == -1) {
            createdUserID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        }
        jsonObject.put("CREATED_BY", createdUserID);

        Long profileID = BSPProfileHandler.addOrUpdateProfile(jsonObject);
        jsonObject.put("PROFILE_ID", profileID);

        Long collectionID = BSPProfileHandler.addOrUpdateProfileCollectionDO(jsonObject);
        jsonObject.put("COLLECTION_ID", collectionID);

        jsonObject.put("PROFILE_COLLECTION_STATUS", 1);

    }

    /**
     * Reads the Profile row linked to the collection into a JSON object for cloning. SECURITY_TYPE
     * is fixed at 0 and CUSTOMER_ID comes from the argument. Any exception, including a missing
     * row, is logged, and the keys put before the failure are still returned.
     */
    public static JSONObject getProfileDetailsForCloning(Long collectionID, Long customerID) {

        JSONObject profileDetails = new JSONObject();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Collection"));
            selectQuery.addJoin(new Join("Collection", "ProfileToCollection",
                    new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ProfileToCollection", "Profile",
                    new String[]{"PROFILE_ID"},
                    new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(new Column("Profile", "*"));
            DataObject collectionsDO = SyMUtil.getPersistence().get(selectQuery);
            Row profileRow = collectionsDO.getFirstRow("Profile");
            profileDetails.put("PROFILE_NAME", profileRow.get("PROFILE_NAME"));
            profileDetails.put("PROFILE_DESCRIPTION", profileRow.get("PROFILE_DESCRIPTION"));
            profileDetails.put("CUSTOMER_ID", customerID);
            profileDetails.put("PROFILE_ID", profileRow.get("PROFILE_ID"));
            profileDetails.put("PROFILE_PAYLOAD_IDENTIFIER", profileRow.get("PROFILE_PAYLOAD_IDENTIFIER"));
            profileDetails.put("SCOPE", profileRow.get("SCOPE"));
            profileDetails.put("PLATFORM_TYPE", profileRow.get("PLATFORM_TYPE"));
            profileDetails.put("SECURITY_TYPE", 0);
        } catch (Exception ex) {

            logger.log(Level.SEVERE, " Exception while cloning profile during modification", ex);

        }

        return profileDetails;
    }

    /**
     * Runs only when APPLICABLE_BROWSERS is present. It deletes all browser links of the
     * collection first, then inserts one CollectionToBrowserRel row per array entry, so the list
     * replaces the old links rather than adding to them. An empty array removes every link. The
     * delete and the insert are separate calls.
     */
    public static void addOrUpdatePayloadBrowser(JSONObject jsonObject) throws Exception {
        Long collectionID = (Long) jsonObject.get("COLLECTION_ID");
        if (jsonObject.has("APPLICABLE_BROWSERS")) {
            DataAccess.delete("CollectionToBrowserRel",
                    new Criteria(new Column("CollectionToBrowserRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            JSONArray jsonArray = jsonObject.getJSONArray("APPLICABLE_BROWSERS");
            DataObject dataObject = new WritableDataObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                int browserId = jsonArray.getInt(i);
                Row row = new Row("CollectionToBrowserRel");
                row.set("COLLECTION_ID", collectionID);
                row.set("BROWSER_ID", browserId);
                dataObject.addRow(row);
            }

            DataAccess.update(dataObject);
        }
    }

    /**
     * Returns the BROWSER_NAME values linked to the collection. The list is empty when there are
     * no links or when the query fails; a failure is only logged at INFO.
     */
    public static List getCollectionBrowsersList(Long collectionID) {

        List browserList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Browsers"));
            selectQuery.addJoin(new Join("Browsers", "CollectionToBrowserRel",
                    new String[]{"BROWSER_ID"},
                    new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(new Column("CollectionToBrowserRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("Browsers", "BROWSER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Browsers", "BROWSER_NAME"));

            DataObject dataObject = DataAccess.get(selectQuery);

            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("Browsers");
                browserList = DBUtil.getColumnValuesAsList(itr, "BROWSER_NAME");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while getting collection browser list", e);
        }
        return browserList;
    }

}
