/*
 * Serves REST profile requests. Most entries read "profile_id", check through
 * validateIfProfileFound that the profile belongs to the signed-in customer, then delegate to
 * BSPProfileHandler and BMPProfileConfigHandler. Payload writes go through savePayloads and
 * saveConfiguration, which wrap each form in the request shape addOrModifyConfiguration reads and
 * return the resulting CONFIG_DATA_ITEM_ID. addOrModifyPayload, publishProfile and modifyProfile
 * with PAYLOADS first call getUnpublishedCollectionId. Failures reach the caller as APIException
 * carrying an HTTP status.
 */
package com.me.bmp.server.profiles;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.status.StatusConstants;
import com.me.bmp.webclient.formbean.BMPDefaultFormBean;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile lifecycle as the REST layer sees it: profiles of the signed-in customer, found by
 * "profile_id", their payloads by "payload_id" (the CONFIG_DATA_ITEM_ID). A published collection
 * (status 110) is neither published again nor given other payloads.
 */
public class BSPProfileFacade {

    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    /** Refuses with 404 unless every profile belongs to the signed-in customer. */
    public void validateIfProfileFound(Set<Long> profileIds) {
        List found;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
            query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
            // Restricting to the customer makes another customer's profile look absent rather than
            // forbidden.
            query.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileIds.toArray(), QueryConstants.IN)
                    .and(equal("ProfileToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId())));
            found = DBUtil.getColumnValuesAsList(DataAccess.get(query).getRows("Profile"), "PROFILE_ID");
        } catch (Exception ex) {
            // Any lookup failure becomes a 500 carrying the exception message.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, ex.getMessage());
        }
        // For example ids {5, 7} where only 5 belongs to the customer yields 404.
        if (!found.containsAll(profileIds)) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Profile not found");
        }
    }

    /** Refuses with 404 unless every id is a site. */
    public void validateSiteId(JSONArray siteIds) throws Exception {
        // One query fetches all ids and each id is then checked in memory; for [3, 9] with no site
        // 9, the answer is 404. An empty array passes the loop unchecked.
        DataObject sites = DataAccess.get("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteIds.toList().toArray(), QueryConstants.IN));
        for (int i = 0; i < siteIds.length(); i++) {
            if (sites.getRow("Sites", equal("Sites", "SITE_ID", siteIds.getLong(i))) == null) {
                throw new APIException(Response.Status.NOT_FOUND, null, "Site not found");
            }
        }
    }

    private Long getProfileId(JSONObject message) {
        // getLong throws a JSONException when profile_id is missing or not numeric.
        Long profileId = message.getLong("profile_id");
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileId)));
        return profileId;
    }

    /** The profile's most recent collection; refused with 409 once it is published. */
    private Long getUnpublishedCollectionId(Long profileId) throws Exception {
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(profileId);
        if (BSPProfileHandler.getCollectionStatus(collectionId) == StatusConstants.PROFILE_PUBLISHED) {
            throw new APIException(Response.Status.CONFLICT, null, "Profile already published. Clone the profile and retry");
        }
        return collectionId;
    }

    /** {profiles:[...]} of the customer, in or out of the trash, of one "type" and names containing "search" when given. */
    public JSONObject getProfilesList(JSONObject parameter) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
        query.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        // Left joins keep profiles without a recent collection. Their status is null, which
        // org.json drops, so collection_status is then absent.
        query.addJoin(new Join("Profile", "RecentProfileToColln", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("RecentProfileToColln", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(new Column(null, "*"));
        Criteria criteria = equal("ProfileToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId())
                .and(equal("Profile", "IS_MOVED_TO_TRASH", Boolean.parseBoolean(parameter.optString("trash"))));
        if (parameter.has("type")) {
            criteria = criteria.and(equal("Profile", "PROFILE_TYPE", parameter.getInt("type")));
        }
        if (!parameter.optString("search").isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn("Profile", "PROFILE_NAME"), parameter.getString("search"), QueryConstants.CONTAINS, false));
        }
        query.setCriteria(criteria);
        // Profiles come back in ascending PROFILE_ID order.
        query.addSortColumn(new SortColumn("Profile", "PROFILE_ID", true));
        DataObject profiles = DataAccess.get(query);
        JSONArray profileArray = new JSONArray();
        Iterator rows = profiles.getRows("Profile");
        while (rows.hasNext()) {
            Row profile = (Row) rows.next();
            // The recent collection is looked up in the fetched DataObject, so no query runs per
            // profile.
            Object collectionId = profiles.getValue("RecentProfileToColln", "COLLECTION_ID", equal("RecentProfileToColln", "PROFILE_ID", profile.get("PROFILE_ID")));
            JSONObject json = new JSONObject();
            json.put("profile_id", profile.get("PROFILE_ID"));
            json.put("profile_name", profile.get("PROFILE_NAME"));
            json.put("profile_type", profile.get("PROFILE_TYPE"));
            json.put("platform_type", profile.get("PLATFORM_TYPE"));
            json.put("collection_status", profiles.getValue("CollectionStatus", "PROFILE_COLLECTION_STATUS", equal("CollectionStatus", "COLLECTION_ID", collectionId)));
            profileArray.put(json);
        }
        return new JSONObject().put("profiles", profileArray);
    }

    /** The profile with its payloads, each as its form bean reads it back. */
    public JSONObject getProfile(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        // getProfileId has already validated the id, so the row exists.
        Row profile = DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId)).getRow("Profile");
        JSONObject response = new JSONObject();
        for (String column : new String[]{"PROFILE_ID", "PROFILE_NAME", "PROFILE_DESCRIPTION", "PROFILE_TYPE", "PLATFORM_TYPE", "IS_MOVED_TO_TRASH"}) {
            response.put(column, profile.get(column));
        }
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(profileId);
        response.put("COLLECTION_ID", collectionId);
        response.put("PROFILE_COLLECTION_STATUS", BSPProfileHandler.getCollectionStatus(collectionId));
        response.put("APPLICABLE_BROWSERS", BMPProfileConfigHandler.getCollectionBrowsersList(collectionId));
        JSONArray payloads = new JSONArray();
        for (DataObject configDO : BMPConfigUtil.getConfigurations(collectionId)) {
            Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
            // The bean class is found by configuration id and built by reflection with a
            // no-argument constructor; it must extend BMPDefaultFormBean.
            BMPDefaultFormBean formBean = (BMPDefaultFormBean) Class.forName(ConfigRetriever.getBeanName(configId)).getDeclaredConstructor().newInstance();
            Iterator items = configDO.getRows("ConfigDataItem");
            // Each ConfigDataItem row of the configuration becomes its own payload.
            while (items.hasNext()) {
                Long itemId = (Long) ((Row) items.next()).get("CONFIG_DATA_ITEM_ID");
                JSONObject payload = formBean.DOToJSONObject(BMPConfigUtil.getConfigDataItemsDO(configId, itemId), configId);
                // payload_id and config_data_item carry the same item id.
                payload.put("payload_id", itemId);
                payload.put("config_data_item", itemId);
                payload.put("config_id", configId);
                payload.put("config_name", configDO.getFirstValue("ConfigData", "LABEL"));
                payloads.put(payload);
            }
        }
        response.put("payloads", payloads);
        return response;
    }

    /** Creates the profile, with the payloads under PAYLOADS, and returns it; a refused payload removes the profile. */
    public JSONObject addProfile(JSONObject message) throws Exception {
        // addProfileCollection must leave COLLECTION_ID and PROFILE_ID in the message, since both
        // are read below.
        BMPProfileConfigHandler.addProfileCollection(message);
        if (message.has("PAYLOADS")) {
            try {
                savePayloads(message.getLong("COLLECTION_ID"), message.getJSONObject("PAYLOADS"), null);
            } catch (Exception ex) {
                // The new profile is removed and the original exception rethrown. If the removal
                // itself throws, that exception is raised instead.
                deleteProfile(new JSONObject().put("profile_id", message.getLong("PROFILE_ID")));
                throw ex;
            }
        }
        return getProfile(new JSONObject().put("profile_id", message.getLong("PROFILE_ID")));
    }

    /** Changes name, description and browsers; payloads under PAYLOADS are added while unpublished. */
    public void modifyProfile(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        // The validated id overrides any PROFILE_ID the client sent, so modifyProfileCollection
        // acts on the checked profile.
        message.put("PROFILE_ID", profileId);
        if (message.has("PAYLOADS")) {
            // The publish check runs before any change, so a 409 leaves name, description and
            // browsers untouched; COLLECTION_ID is read from the message afterwards, not taken
            // from this result.
            getUnpublishedCollectionId(profileId);
        }
        BMPProfileConfigHandler.modifyProfileCollection(message);
        if (message.has("PAYLOADS")) {
            savePayloads(message.getLong("COLLECTION_ID"), message.getJSONObject("PAYLOADS"), null);
        }
    }

    /**
     * Adds the payloads under PAYLOADS, or with "payload_id" changes that payload; PAYLOADS is
     * one form with PAYLOAD_TYPE (the configuration id) or forms (or arrays of them) by
     * configuration name. Returns the payload ids.
     */
    public JSONObject addOrModifyPayload(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        Long collectionId = getUnpublishedCollectionId(profileId);
        // Without payload_id every form becomes a new payload.
        Long payloadId = message.has("payload_id") ? message.getLong("payload_id") : null;
        return new JSONObject().put("payload_ids", savePayloads(collectionId, message.getJSONObject("PAYLOADS"), payloadId));
    }

    /**
     * Handles three shapes. With payloadId, the whole object is one form for that payload's
     * configuration. With PAYLOAD_TYPE, it is one new form. Otherwise each key is a configuration
     * name, so {"X": [f1, f2], "Y": f3} yields three ids. Forms saved before a failing one stay
     * saved.
     */
    private JSONArray savePayloads(Long collectionId, JSONObject payloads, Long payloadId) throws Exception {
        JSONArray payloadIds = new JSONArray();
        if (payloadId != null) {
            payloadIds.put(saveConfiguration(collectionId, getPayloadConfigId(collectionId, payloadId), payloads, payloadId));
        } else if (payloads.has("PAYLOAD_TYPE")) {
            payloadIds.put(saveConfiguration(collectionId, payloads.getInt("PAYLOAD_TYPE"), payloads, null));
        } else {
            for (String configName : payloads.keySet()) {
                int configId = BMPConfigUtil.getConfigID(configName);
                // getConfigID answers -1 for a name it does not know.
                if (configId == -1) {
                    throw new APIException(Response.Status.BAD_REQUEST, null, "Unknown payload " + configName);
                }
                Object forms = payloads.get(configName);
                // A single form object is wrapped so both shapes share the loop.
                JSONArray formArray = forms instanceof JSONArray ? (JSONArray) forms : new JSONArray().put(forms);
                for (int i = 0; i < formArray.length(); i++) {
                    payloadIds.put(saveConfiguration(collectionId, configId, formArray.getJSONObject(i), null));
                }
            }
        }
        return payloadIds;
    }

    private Long saveConfiguration(Long collectionId, Integer configId, JSONObject form, Long payloadId) throws Exception {
        String configName = ConfigRetriever.getConfigName(configId);
        if (configName == null) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "Unknown payload type " + configId);
        }
        // The form is changed in place. Any client-sent CONFIG_DATA_ITEM_ID is dropped, so only a
        // payloadId checked by getPayloadConfigId can target an existing item; without one, a new
        // item is created.
        form.put("CONFIG_ID", configId);
        form.put("TABLE_NAME", ConfigRetriever.tablemapper.get(configId));
        form.remove("CONFIG_DATA_ITEM_ID");
        if (payloadId != null) {
            form.put("CONFIG_DATA_ITEM_ID", payloadId);
        }
        JSONObject request = new JSONObject();
        request.put("CURRENT_CONFIG", configName);
        request.put("COLLECTION_ID", collectionId);
        request.put("APP_CONFIG", false);
        request.put(configName, form);
        BMPProfileConfigHandler.addOrModifyConfiguration(request);
        // addOrModifyConfiguration must put CONFIG_DATA_ITEM_ID into this request; otherwise
        // getLong throws.
        return request.getLong("CONFIG_DATA_ITEM_ID");
    }

    /** The configuration id of a payload of the collection; 404 for any other payload. */
    private Integer getPayloadConfigId(Long collectionId, Long payloadId) throws Exception {
        // The item is joined through its configuration to the collection, so an item of another
        // collection finds no row and gets 404.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigDataItem"));
        query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(new Column(null, "*"));
        query.setCriteria(equal("ConfigDataItem", "CONFIG_DATA_ITEM_ID", payloadId).and(equal("CfgDataToCollection", "COLLECTION_ID", collectionId)));
        Integer configId = (Integer) DataAccess.get(query).getFirstValue("ConfigData", "CONFIG_ID");
        if (configId == null) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Payload not found");
        }
        return configId;
    }

    public void deletePayload(JSONObject message) {
        try {
            Long profileId = getProfileId(message);
            Long payloadId = message.getLong("payload_id");
            // Called only for its 404 check; the configuration id is not used.
            getPayloadConfigId(BSPProfileHandler.getRecentProfileCollectionID(profileId), payloadId);
            DataAccess.delete("ConfigDataItem", equal("ConfigDataItem", "CONFIG_DATA_ITEM_ID", payloadId));
        } catch (APIException ex) {
            // An APIException passes through unchanged to keep its status, while any other failure
            // is logged and becomes a 500.
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleting the payload", ex);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, ex.getMessage());
        }
    }

    /** A new profile with the profile's payloads; PROFILE_NAME names it, else "Copy of" the name. */
    public JSONObject cloneProfile(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        Long collectionId = BSPProfileHandler.getRecentProfileCollectionID(profileId);
        JSONObject profile = BMPProfileConfigHandler.getProfileDetailsForCloning(collectionId, CustomerInfoUtil.getInstance().getCustomerId());
        // The source's ids are dropped so the copy does not reuse them; addProfileCollection
        // supplies the new PROFILE_ID and COLLECTION_ID read below.
        profile.remove("PROFILE_ID");
        profile.remove("PROFILE_PAYLOAD_IDENTIFIER");
        profile.put("PROFILE_TYPE", DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId)).getFirstValue("Profile", "PROFILE_TYPE"));
        // Without PROFILE_NAME, a profile named "Web rules" is copied as "Copy of Web rules".
        profile.put("PROFILE_NAME", message.optString("PROFILE_NAME", "Copy of " + profile.optString("PROFILE_NAME")));
        BMPProfileConfigHandler.addProfileCollection(profile);
        // Configurations come from the source's most recent collection, published or not, so
        // cloning is how a published profile gets an editable copy.
        BMPProfileConfigHandler.cloneConfigurations(collectionId, profile.getLong("COLLECTION_ID"));
        return getProfile(new JSONObject().put("profile_id", profile.getLong("PROFILE_ID")));
    }

    /** Moves the profile to the trash, or with "trash" false out of it. */
    public void moveProfileToTrash(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        DataObject profileDO = DataAccess.get("Profile", equal("Profile", "PROFILE_ID", profileId));
        Row profile = profileDO.getRow("Profile");
        // optBoolean defaults to true, so only an explicit false takes the profile out of the
        // trash.
        profile.set("IS_MOVED_TO_TRASH", message.optBoolean("trash", true));
        profileDO.updateRow(profile);
        DataAccess.update(profileDO);
    }

    public void deleteProfile(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        // A false result from the handler is reported as a 500.
        if (!BMPProfileConfigHandler.deleteProfile(String.valueOf(profileId), CustomerInfoUtil.getInstance().getCustomerId())) {
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, "Profile not deleted");
        }
    }

    public void publishProfile(JSONObject message) throws Exception {
        Long profileId = getProfileId(message);
        Long collectionId = getUnpublishedCollectionId(profileId);
        // The login id is mapped to the user id stored as LAST_MODIFIED_BY.
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        jsonObject.put("COLLECTION_ID", collectionId);
        jsonObject.put("PROFILE_ID", profileId);
        jsonObject.put("PLATFORM_TYPE", new BMPProfileUtil().getPlatformType(profileId));
        jsonObject.put("APP_CONFIG", false);
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
        BMPProfileConfigHandler.publishProfile(jsonObject);
    }
}
