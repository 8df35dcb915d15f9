/*
 * Publishes and modifies extension distribution profiles on top of the shared profile facade.
 * publishProfile checks that the profile exists and refuses to publish a latest collection that is
 * already published. It then hands customer, collection, profile, platform and modifier details to
 * ExtensionDistributionHandler. modifyProfile HTML-encodes a name or description containing a
 * <...> sequence and blocks permission edits on a published collection. It then resolves
 * permission names to IDs and stores them before the superclass applies the change.
 */
package com.me.bmp.server.extension.Distribution;

import com.adventnet.iam.xss.IAMEncoder;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.extension.ExtensionHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.server.status.StatusConstants;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionDistributionFacade extends BSPProfileFacade{

    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception{

        // The profile is keyed as "extension_id" here but as "profile_id" in modifyProfile.
        Long profileID = message.getLong("extension_id");
        validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
        Long loginId=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONObject jsonObject= new JSONObject();

        jsonObject.put("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
        // Only the profile's most recent collection is checked and published.
        Long collectionID=BSPProfileHandler.getRecentProfileCollectionID(profileID);
        
        // The status is cast straight to Integer, so the row must exist with a non-null status.
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // A second publish is answered with HTTP 409 Conflict.
        if(currentCollectionStatus == StatusConstants.PROFILE_PUBLISHED){
            throw new APIException(Response.Status.CONFLICT , null , "Profile already published.");
        }

        jsonObject.put("COLLECTION_ID",collectionID);
        jsonObject.put("PROFILE_ID",profileID);
        jsonObject.put("PLATFORM_TYPE", new BMPProfileUtil().getPlatformType(profileID));
        jsonObject.put("APP_CONFIG", false);
        // The modifier is recorded as the DC user ID mapped from the login ID.
        jsonObject.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));

        new ExtensionDistributionHandler().publishExtensionInstallation(jsonObject);


    }

    @Override
    public void modifyProfile(JSONObject message){
        try{

            Long profileID = message.getLong("profile_id");
            validateIfProfileFound(new HashSet<>(Arrays.asList(profileID)));
            // A missing name or description throws JSONException, which ends as a 400 response
            // below.
            String profileName=message.getString("PROFILE_NAME");
            String profileDescrip=message.getString("PROFILE_DESCRIPTION");
           
            String fromFirstBracket=null;
            // Encoding happens only when the text from the first "<" onward matches <...>. For
            // example, "a<b>c" is encoded but "a>b<c" is not, because "<c" has no later ">".
            if(profileName.contains("<") && profileName.contains(">")) {
                int firstBracket ;
                firstBracket=profileName.indexOf("<");
                fromFirstBracket=profileName.substring(firstBracket);
                if(Pattern.matches("(.*)<(.*)>(.*)",fromFirstBracket)) {
                    profileName=IAMEncoder.encodeHTML(profileName);
                }
            }
            if(profileDescrip.contains("<") && profileDescrip.contains(">")) {
                int firstBracket ;
                firstBracket=profileDescrip.indexOf("<");
                fromFirstBracket=profileDescrip.substring(firstBracket);
                if(Pattern.matches("(.*)<(.*)>(.*)",fromFirstBracket)) {
                    profileDescrip=IAMEncoder.encodeHTML(profileDescrip);
                }
            }
            message.put("PROFILE_NAME", profileName);
            message.put("PROFILE_DESCRIPTION", profileDescrip);

            int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID", BSPProfileHandler.getRecentProfileCollectionID(profileID), "PROFILE_COLLECTION_STATUS");
            // A published collection still accepts edits that omit ALLOWED_PERMISSIONS; only
            // permission changes get 409.
            if(currentCollectionStatus == StatusConstants.PROFILE_PUBLISHED && message.has("ALLOWED_PERMISSIONS")){
                throw new APIException(Response.Status.CONFLICT , null , "Cannot modify published \u00c8xtensions. Clone the Extensions Profile and retry");
            }
            // The existing extension's config_data_item_id is added to the message that
            // addOrUpdateAllowedPermissions and the superclass later receive.
            message.put("config_data_item_id", new ExtensionDistributionHandler().getExtensionDetailsForProfile(profileID).getLong("config_data_item_id"));

            JSONArray permissionNames =  message.optJSONArray("ALLOWED_PERMISSIONS");
            JSONArray permissions = new JSONArray();
            ExtensionHandler extHandler = new ExtensionHandler();
			// Named permissions map to IDs in the given order; when the list is absent or empty,
			// the handler derives the permissions from the message instead.
			if (permissionNames != null && permissionNames.length() > 0) {
                for(int i = 0; i<permissionNames.length(); i++ ){
                    permissions.put(extHandler.getPermissionId(permissionNames.getString(i)));
                }
			}
            else{
                permissions = extHandler.getAllowedExtensionPermissions(message);
            }            
            message.put("allowed_permissions", permissions);
            extHandler.addOrUpdateAllowedPermissions(message);

            super.modifyProfile(message);
        }
        catch (SyMException e) {
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, null, e.getMessage());
        }
        catch (APIException e) {
            throw e;
        }
        catch ( JSONException e) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
            throw new APIException(Response.Status.BAD_REQUEST, null, e.getMessage());
        } 
        catch (Exception e) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
        } 
        
    }

}
