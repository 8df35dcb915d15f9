/*
 * Reports browser profile policy counts for a custom group as a CGUsageModuleDetails entry visible
 * only to BSPSettings_Read users, and supplies the shared counter that both this class and the
 * extension counterpart call. The counter reads the group's summary row scoped to the current
 * customer and picks PROFILE_COUNT or APP_COUNT by key; the usage method builds the label, view
 * and filter around that count.
 */
package com.me.bmp.server.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;
import com.me.smp.common.service.SMPCGDeployments;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPProfileCgServiceUtil implements SMPCGDeployments{
	
	private String sourceClass = "BSPProfileCgServiceUtil";
	private Logger logger = Logger.getLogger("DCMLogger");
	
	private static BSPProfileCgServiceUtil instance;

	public static BSPProfileCgServiceUtil getInstance() {

		if (instance == null) {
			instance = new BSPProfileCgServiceUtil();
		}
		return instance;
	}

	/**
	 * Mirrors the extension variant with the "profile" key, CGGroupProfiles view and Profiles
	 * unique name; a count of 0 outside BMP shows the bare label, and exceptions are logged with
	 * the partly built entry still returned to permitted users.
	 */
	@Override
	public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
		String sourceMethod = "getCGUsageInModuleDetails";
		CGUsageModuleDetails cgUsageModuleDetails=new CGUsageModuleDetails();
		Long loginId = null;
		try{
			loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Integer count=getPolicyCountForCG(customGroupID,"profile");
			cgUsageModuleDetails.setCount(count);
			cgUsageModuleDetails.setDisplayName(I18N.getMsg("Browser-Profile").concat("("+count+")"));		
			cgUsageModuleDetails.setViewName("CGGroupProfiles");
			cgUsageModuleDetails.setUniqueName("Profiles");
			Boolean isBMP = EMSProductUtil.getEMSProductCode().contains("BMP");
			if (isBMP) 
			{
				cgUsageModuleDetails.setIsSignleModule(Boolean.TRUE);
			}
			else if(count==0)
			{
				cgUsageModuleDetails.setDisplayName(I18N.getMsg("Browser-Profile"));
			}
			Hashtable<String, String> filterParams = new Hashtable<String, String>();
			filterParams.put("profiletype", "profile");
			cgUsageModuleDetails.setFilterParams(filterParams);
		}catch (Exception ex) {
			logger.log(Level.INFO, sourceClass +" :: "+ sourceMethod+ " : Exception occurred",ex);
		}
		if(DCCoreUserHandler.isUserInRole(loginId, "BSPSettings_Read"))
		{
			return cgUsageModuleDetails;
		}
		return null;
	}
	
	/**
	 * Reads counts from the single summary row for groupId, restricted to the current customer's
	 * resources, after RBCAUtil is given the query.
	 */
	public static Integer getPolicyCountForCG(Long groupId,String key) throws DataAccessException{
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		SelectQuery groupDetails = new SelectQueryImpl(Table.getTable("Resource"));
		// The summary join is an INNER_JOIN, so a group lacking a summary row matches nothing and
		// counts as 0 below; the CustomGroup join is a LEFT_JOIN and removes no rows.
		groupDetails.addJoin(new Join("Resource", "BSPResourceToProfileSummary", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		groupDetails.addJoin(new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
		groupDetails.addSelectColumn(new Column("BSPResourceToProfileSummary", "RESOURCE_ID"));
		groupDetails.addSelectColumn(new Column("BSPResourceToProfileSummary", "PROFILE_COUNT"));
		groupDetails.addSelectColumn(new Column("BSPResourceToProfileSummary", "APP_COUNT"));
		// Matching CUSTOMER_ID too means a group id belonging to another customer yields no row
		// and thus 0.
		groupDetails.setCriteria(new Criteria(new Column("Resource", "RESOURCE_ID"), groupId,
				QueryConstants.EQUAL).and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
		RBCAUtil.getInstance().getRBCAQuery(groupDetails);
		// Only the first BSPResourceToProfileSummary row in the result is read.
		Row row = DataAccess.get(groupDetails).getRow("BSPResourceToProfileSummary");
		
		if(row != null){
			// Either column may hold null, which counts as 0 like a missing row.
			Integer profCount = (Integer) row.get("PROFILE_COUNT");
			Integer extnCount = (Integer) row.get("APP_COUNT");
			// Only a key equal to "profile", ignoring case, selects PROFILE_COUNT; any other key,
			// "extension" included, selects APP_COUNT. Example: PROFILE_COUNT 5, APP_COUNT null,
			// key "extension" returns 0.
			if(key.equalsIgnoreCase("profile")){
				return profCount == null ? 0 : profCount;
			}else{
				return extnCount == null ? 0 : extnCount;
			}
		}
		// No summary row for the group and customer gives 0 for either key.
		return 0;
	}
	
	
	
}
