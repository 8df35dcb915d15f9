/*
 * Reports how many browser extension policies target a custom group as a CGUsageModuleDetails
 * entry for the extension view, and returns it only to users holding the BSPSettings_Read role.
 */
package com.me.bmp.server.group;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;
import com.me.smp.common.service.SMPCGDeployments;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPExtnCgServiceUtil implements SMPCGDeployments {

	private String sourceClass = "BSPExtnCgServiceUtil";
	private Logger logger = Logger.getLogger("SecurityAddonLogger");
	
	private static BSPExtnCgServiceUtil instance;

	public static BSPExtnCgServiceUtil getInstance() {

		if (instance == null) {
			instance = new BSPExtnCgServiceUtil();
		}
		return instance;
	}

	@Override
	public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
		String sourceMethod = "getCGUsageInModuleDetails";
		CGUsageModuleDetails cgUsageModuleDetails=new CGUsageModuleDetails();
		Long loginId = null;
		try {
			loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// The "extension" key makes the shared counter read APP_COUNT; a group without a
			// summary row gives 0.
			Integer count = BSPProfileCgServiceUtil.getPolicyCountForCG(customGroupID,"extension");
			cgUsageModuleDetails.setCount(count);
			// With count 3 the label is the localized Browser-Extension text followed by "(3)".
			cgUsageModuleDetails.setDisplayName(I18N.getMsg("Browser-Extension").concat("("+count+")"));
			cgUsageModuleDetails.setViewName("CGGroupExtensions");
			cgUsageModuleDetails.setUniqueName("Extension");
			Boolean isBMP = EMSProductUtil.getEMSProductCode().contains("BMP");
			// In BMP the entry is marked as a single module and keeps its count suffix; elsewhere
			// a zero count drops the suffix.
			if (isBMP) 
			{
				cgUsageModuleDetails.setIsSignleModule(Boolean.TRUE);
			}
			else if(count==0)
			{
				cgUsageModuleDetails.setDisplayName(I18N.getMsg("Browser-Extension"));
			}
			Hashtable<String, String> filterParams = new Hashtable<String, String>();
			filterParams.put("profiletype", "extension");
			cgUsageModuleDetails.setFilterParams(filterParams);
		} 
		catch (Exception ex) {
			// Failures are only logged; the partly filled details still go to the role check
			// below.
			logger.log(Level.INFO, sourceClass +" :: "+ sourceMethod+ " : Exception occurred",ex);
		}
		// If getLoginID threw, loginId is still null when passed to the role check.
		if(DCCoreUserHandler.isUserInRole(loginId, "BSPSettings_Read"))
		{
			return cgUsageModuleDetails;
		}
		return null;
	}
}
