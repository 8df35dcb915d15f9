/*
 * Handles profile operations for the Java rules manager profile type on top of BSPProfileFacade.
 * Publishing reads the profile's most recent collection and stops with a conflict if it is already
 * published. Otherwise it builds a JSON of customer, collection, profile, platform and modifier
 * and passes it to the JavaRulesManagerHandler singleton. Listing runs one joined query scoped to
 * the current customer and returns profile ids and names under "jrm". Payload deletion first
 * checks that the ConfigDataItem belongs to the given profile and then deletes its row.
 */
package com.me.bmp.server.javarulesmanager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.status.StatusConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaRulesManagerFacade extends BSPProfileFacade {

    /**
     * Shared with the BMP configuration code through the named logger "BMPConfigurationLogger".
     */
    Logger logger = Logger.getLogger("BMPConfigurationLogger");

    @Override
    public JSONObject cloneProfile(JSONObject message) throws Exception {
        return super.cloneProfile(message);
    }

    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception {

        // getLong throws JSONException when "jr_id" is missing or not numeric.
        Long profileID = message.getLong("jr_id");
        validateIfProfileFound(new HashSet<Long>(Arrays.asList(profileID)));

        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        // The value is cast straight to int, so the lookup must return an Integer.
        int currentCollectionStatus = (int) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // A 409 here means nothing reaches the publish router for a collection that is already
        // published.
        if (currentCollectionStatus == StatusConstants.PROFILE_PUBLISHED) {
            throw new APIException(Response.Status.CONFLICT, null, "Profile already published.");
        }
        jsonObject.put("COLLECTION_ID", collectionID);
        jsonObject.put("PROFILE_ID", profileID);
        jsonObject.put("PLATFORM_TYPE", new BMPProfileUtil().getPlatformType(profileID));
        jsonObject.put("APP_CONFIG", false);
        // The router gets the user id mapped from the login id, not the login id itself.
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
        JavaRulesManagerHandler.getInstance().publishBMPRouter(jsonObject);
    }

    @Override
    public JSONObject getProfilesList(JSONObject parameter) throws Exception {

        // Reads fields by bare column name from the joined rows.
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));

        // All joins are inner, so a profile is left out when it lacks a customer relation, a
        // collection, a status row or a RecentProfileToColln row. The last join keeps only
        // collections listed in RecentProfileToColln.
        sq.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ProfileToCustomerRel", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ProfileToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        
        sq.addSelectColumn(new Column(null, "*"));

        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        boolean isTrash = false;

        if (parameter.has("trash")) {
            // The value must be a String, or the cast fails. Boolean.parseBoolean gives true only
            // for "true" in any case, so "yes" yields false.
            isTrash = Boolean.parseBoolean((String) parameter.get("trash"));
        }

        // This base criteria is always set: trash flag plus current customer.
        Criteria cr = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), isTrash, QueryConstants.EQUAL).and(customerIdCriteria);

        // An empty search string adds no name filter. Any other value is matched with CONTAINS on
        // PROFILE_NAME.
        if (parameter.has("search") && !parameter.get("search").toString().equalsIgnoreCase("")) {
            cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"), parameter.get("search"), QueryConstants.CONTAINS));
        }

        // Only the key's presence is checked, so "published": "false" still restricts results to
        // published collections.
        if (parameter.has("published")) {
            if (cr != null) {
                cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), StatusConstants.PROFILE_PUBLISHED, QueryConstants.EQUAL));
            } else {
                cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), StatusConstants.PROFILE_PUBLISHED, QueryConstants.EQUAL);
            }
        }

        // 64012 is the Java rules manager profile type
        cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), 64012, QueryConstants.EQUAL));

        if (parameter.has("criteria")) {
            // The value must already be a Criteria object, so this filter works only for
            // in-process callers, not for plain JSON input.
            cr = cr.and((Criteria) parameter.get("criteria"));
        }

        Connection conn = null;
        DataSet ds=null;
        try {
            if (cr != null) {
                sq.setCriteria(cr);
            }
            RelationalAPI rapi = RelationalAPI.getInstance();
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            JSONArray selectedProfileArray = new JSONArray();
            JSONObject response = new JSONObject();
            // Each row becomes {"jrm_profile_id": id, "jrm_profile_name": name}. A profile matched
            // by several collection rows appears once per row.
            while (ds.next()) {
                JSONObject profile = new JSONObject();
                profile.put("jrm_profile_id", ds.getValue("PROFILE_ID"));
                profile.put("jrm_profile_name", ds.getValue("PROFILE_NAME"));
                selectedProfileArray.put(profile);
            }
            response.put("jrm", selectedProfileArray);
            return response;
        } catch (Exception ex) {
            // Any query or mapping failure is logged and turned into a 500 carrying the original
            // message.
            logger.log(Level.SEVERE, null, ex);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, ex.getMessage());
        } finally {
            // The connection is closed before the dataset. An exception from conn.close
            // propagates, while dataset close failures are only logged.
            if(conn!=null){
            conn.close();}
            if(ds != null){try{
                ds.close();
            }catch(Exception ex){
                logger.log(Level.SEVERE, null, ex);
            }
            }
        }
    }

    @Override
    public void deletePayload(JSONObject message) {
        try {
            // Both ids are required. A missing one raises JSONException, which the handler below
            // maps to 400.
            Long profileID = message.getLong("jr_id");
            Long configDataItemID = message.getLong("jrm_payload_id");
            validateIfProfileFound(new HashSet<Long>(Arrays.asList(profileID)));

            // The payload must exist and carry this profile's id, or a 404 follows.
            JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(configDataItemID);

            // equals compares a Long with the stored value, so PROFILE_ID must come back as a Long
            // for a match. For example, an Integer 5 would not equal Long 5 and gives 404.
            if (configDetails.length() == 0 || !profileID.equals(configDetails.get("PROFILE_ID"))) {
                throw new APIException(Response.Status.NOT_FOUND, null, "Payload not found");
            }
            if (configDataItemID != null) {
                // The row carries only the primary key, so DataAccess.delete targets that single
                // ConfigDataItem.
                Row row = new Row("ConfigDataItem");
                row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                try {
                    DataAccess.delete(row);
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, ex.getMessage());
                }
            }
        } catch (SyMException e) {
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, e.getMessage());
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception in deleting the row in configdataitem", e);
            throw new APIException(Response.Status.BAD_REQUEST, null, e.getMessage());
        }
    }
}
