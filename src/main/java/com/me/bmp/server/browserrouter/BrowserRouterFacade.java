/*
 * Serves the browser router profile API on top of the shared profile facade. It deletes one
 * payload item of a profile, publishes the profile's most recent collection, and lists the current
 * customer's browser router profiles with optional filters. Each request method reads a
 * JSONObject, checks the profile with validateIfProfileFound before changing anything, and reports
 * failures as APIException carrying an HTTP status.
 */
package com.me.bmp.server.browserrouter;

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

import javax.ws.rs.core.Response.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserRouterFacade extends BSPProfileFacade{
	Logger logger=Logger.getLogger("BMPConfigurationLogger");
	
	@Override
	public void deletePayload(JSONObject message){
		try
		{
			// getLong throws JSONException when either id is absent or not numeric, and the outer
			// catch turns that into a 400 response.
			Long profileID = message.getLong("browser_router_id");
			Long configDataItemID = message.getLong("router_payload_id");
			// The id is wrapped in a one-element set for validateIfProfileFound. This runs before
			// the payload lookup, so an unknown profile fails first.
			validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
			JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(configDataItemID);
            // An empty result, or a payload item of another profile, becomes a 404.
            if(configDetails.length()==0 || !profileID.equals(configDetails.get("PROFILE_ID"))){
            	throw new APIException(Status.NOT_FOUND, null, "Payload not found");
            }
            if(configDataItemID!=null)
            {
            	// A Row carrying only CONFIG_DATA_ITEM_ID deletes that one config data item; a
            	// persistence failure is logged and reported as 500.
            	Row row = new Row("ConfigDataItem");
            	row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                try {
                    DataAccess.delete(row);
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, null, ex);
                    throw new APIException(Status.INTERNAL_SERVER_ERROR, null, ex.getMessage());
                }
            }
		}catch(SyMException e)
		{
			// The SyMException error code is reused directly as the HTTP status code.
			throw new APIException(Status.fromStatusCode(e.getErrorCode()),null,e.getMessage());
		}catch(JSONException e)
		{
			logger.log(Level.SEVERE, "Exception in deleting the row in configdataitem",e);
			throw new APIException(Status.BAD_REQUEST, null, e.getMessage());
		}
	}
	
	@Override
	public void publishProfile(JSONObject message) throws JSONException,Exception{
		Long profileID =message.getLong("browser_router_id");
		validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
		Long loginId=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
		// Only the profile's most recent collection is checked; if it is already PROFILE_PUBLISHED
		// the call stops with 409 before anything reaches BrowserRouterHandler.
		Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
		int currentCollectionStatus = (int) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
		if(currentCollectionStatus==StatusConstants.PROFILE_PUBLISHED){
			throw new APIException(Status.CONFLICT,null, "Profile already published.");
    	}
		 // The request also carries the platform type, APP_CONFIG fixed to false, and the
		 // logged-in user's DC user id as LAST_MODIFIED_BY.
		 jsonObject.put("COLLECTION_ID", collectionID);
		 jsonObject.put("PROFILE_ID", profileID);
		 jsonObject.put("PLATFORM_TYPE", new BMPProfileUtil().getPlatformType(profileID));
		 jsonObject.put("APP_CONFIG", false);
		 jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
		 BrowserRouterHandler.getInstance().publishBMPRouter(jsonObject);
	}

	
	@Override
	
	public JSONObject getProfilesList(JSONObject parameter) throws Exception{
		// The inner joins drop any profile that lacks a customer link, a collection in
		// RecentProfileToColln or a CollectionStatus row.
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
		sq.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("ProfileToCustomerRel", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("Profile","ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("ProfileToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
	    sq.addSelectColumn(new Column(null,"*"));
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId(); 
		Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
		boolean isTrash=false;
		// trash must be a string value. Boolean.parseBoolean makes "true" in any case select
		// trashed profiles; any other string selects non-trashed ones, as does a missing key.
		if(parameter.has("trash"))
		{
			isTrash=Boolean.parseBoolean((String)parameter.get("trash"));
		}
		Criteria cr =new Criteria(new Column("Profile","IS_MOVED_TO_TRASH"),isTrash,QueryConstants.EQUAL).and(customerIdCriteria);
	
		if(parameter.has("search") && !parameter.get("search").toString().equalsIgnoreCase(""))
		{
			cr = cr.and(new Criteria(new Column("Profile","PROFILE_NAME"),parameter.get("search"),QueryConstants.CONTAINS));
		}
		
		// Only the presence of the published key matters: {"published":"false"} still restricts
		// the list to published collections.
		if(parameter.has("published"))
		{
			if(cr!=null){
				cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), StatusConstants.PROFILE_PUBLISHED, QueryConstants.EQUAL));
			}
			else{
				cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), StatusConstants.PROFILE_PUBLISHED, QueryConstants.EQUAL);
			}
		}
		// 64011 is the PROFILE_TYPE that BrowserRouterWrapper sets on requests. For example,
		// {"search":"abc"} yields: not trashed AND this customer AND name contains abc AND type
		// 64011.
		cr = cr.and(new Criteria(new Column("Profile","PROFILE_TYPE"),64011,QueryConstants.EQUAL));
		if(parameter.has("criteria"))
		{
			// A caller may pass a ready-made Criteria object under criteria; it is cast directly
			// and joined with AND.
			cr=cr.and((Criteria)parameter.get("criteria"));
		}
		
		Connection conn = null;
		DataSet ds =null;
		try {
			if(cr!=null){
				sq.setCriteria(cr);
			}	
			RelationalAPI rapi = RelationalAPI.getInstance();
			conn = rapi.getConnection();		
			ds=rapi.executeQuery(sq, conn);
			JSONArray selectedProfileArray=new JSONArray();
			JSONObject response=new JSONObject();
			// Each row becomes a browser_router_id and browser_router_name pair, collected under
			// browser_router.
			while (ds.next()) {
				JSONObject profile=new JSONObject();
				profile.put("browser_router_id",ds.getValue("PROFILE_ID"));
				profile.put("browser_router_name",ds.getValue("PROFILE_NAME"));
				selectedProfileArray.put(profile);
			 }
			response.put("browser_router", selectedProfileArray);
			return response;
		}catch (Exception ex) {
		   logger.log(Level.SEVERE, null, ex);
		   throw new APIException(Status.INTERNAL_SERVER_ERROR, null,ex.getMessage());
		  }finally{
		   // The dataset is closed before the connection, and a failure closing it is only logged,
		   // so the connection still gets closed.
		   if(ds!=null){
			   try {
				   ds.close();
			   } catch (Exception ex) {
					logger.log(Level.SEVERE, null, ex);
			   }
		   }
		   if(conn!=null){
		    conn.close();
		   }
		  }
	}

}
