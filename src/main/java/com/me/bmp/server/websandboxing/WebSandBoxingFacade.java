/*
 * Publishes a web sandboxing profile through the API. The request's profile_id is checked against
 * the existing profiles, and its most recent collection is looked up. If that collection is
 * already published, the request is refused with a CONFLICT error. Otherwise the customer,
 * collection, profile, platform type and last modifier are gathered into one JSON object, together
 * with the profile details, and that object is passed to WebSandBoxingHandler.publish.
 */
package com.me.bmp.server.websandboxing;

import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.status.StatusConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;
import java.util.HashSet;

import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Facade needed for the SandBoxing Profile
 * 
 */
public class WebSandBoxingFacade extends BSPProfileFacade {
	
	@Override
	public void publishProfile(JSONObject message) throws JSONException,Exception {
		Long profileID = message.getLong("profile_id");
		validateIfProfileFound(new HashSet<Long>(Arrays.asList(new Long[] { profileID })));
		Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
		Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
		// The status comes from the CollectionStatus table for this collection. The check runs
		// before the payload is built, so a refused request publishes nothing.
		int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
		if (currentCollectionStatus == StatusConstants.PROFILE_PUBLISHED) {
			throw new APIException(Response.Status.CONFLICT, null, "Profile already published.");
		}
		jsonObject.put("COLLECTION_ID", collectionID);
		jsonObject.put("PROFILE_ID", profileID);
		jsonObject.put("PLATFORM_TYPE", new BMPProfileUtil().getPlatformType(profileID));
		jsonObject.put("APP_CONFIG", Boolean.FALSE);
		// When no login ID is available, 1 is used to resolve the modifying user.
		if (loginId == null) {
			loginId = 1L;
		}
		jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
		// The profile details are read through the inherited getProfile, using the same request
		// message.
		jsonObject.put("websandboxing_details", getProfile(message));
 		new WebSandBoxingHandler().publish(jsonObject);		
	}
	
}
