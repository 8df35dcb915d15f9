package com.me.bmp.server.util;

import com.me.bmp.server.addons.BSPApplicationAddOnHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

/**
 * This class has methods to check BSP license restraints against the
 * add-on installed computers count.
 */
public class BSPLicenseUtil {

	/**
	 * Checks whether the BSP license limit has been reached.
	 * 
	 * @return true if no more computers can be added.
	 */
	public boolean isBSPLicenseLimitReached() {
		// Existing Addon install count in DB
		int bspInstalledResourceCount = new BSPApplicationAddOnHandler().getAddOnInstalledComputersCount();
		
		// BSP products compare the installed count with the licensed total, where "unlimited"
		// never reaches the limit; other products check whether one more install would exceed the
		// add-on's licensed count.
		if (CustomerInfoUtil.isBSPProduct()) {
			String count = getNoOfComputersManaged();
			// Integer.parseInt throws if the count is neither "unlimited" nor numeric.
			if (!(count.equalsIgnoreCase("unlimited"))
					&& (bspInstalledResourceCount >= Integer.parseInt(count))) {
				// Return true if computer can not be added to security addon.
				return true;
			}
		}else if(bspInstalledResourceCount+1 > new BSPApplicationAddOnHandler().getLicensedResourceCountForAddon()){
			return true;
		}		
		
		return false;
	}

	/**
	 * Returns the BSP license type.
	 * 
	 * @return the license type.
	 */
	public String getLicenseType() {
		if (CustomerInfoUtil.isBSPProduct()) {
			return LicenseProvider.getInstance().getLicenseType();
		} else {
			return SecurityAddOnFlags.getInstance().getLicenseType();
		}
	}

	/**
	 * Returns the BSP license endpoint count.
	 * 
	 * @return String as integer or unlimited.
	 */
	public String getNoOfComputersManaged() {
		// License count of computers
		String noOfComputer = LicenseProvider.getInstance().getNoOfComutersManaged();
		// Either count being "unlimited" makes the total "unlimited" before any numbers are
		// parsed.
		if(noOfComputer != null && noOfComputer.equalsIgnoreCase("unlimited")){
			return noOfComputer;
		}
		
		// License count of servers
		String noOfServers = getServersEndpointCount();
		if (noOfServers != null && noOfServers.equalsIgnoreCase("unlimited")) {
			return noOfServers;
		}

		// Sum of endpoint and server license count
		int endpointCount = noOfComputer == null ? 0 : Integer.parseInt(noOfComputer);
		int serverCount = noOfServers == null ? 0 : Integer.parseInt(noOfServers);
		int totalCount = (endpointCount) + (serverCount);
	
		// Return total no of resources count
		return Integer.toString(totalCount);
	}

	/**
	 * Returns the BSP license server count
	 * 
	 * @return the server license count, "0" if not present.
	 */
	public String getServersEndpointCount() {
		// To check server property present in the license
		if (LicenseProvider.getInstance().isServerPropertyPresent()) {
			String serversLicenseCount = LicenseProvider.getInstance().getNoOfServersLicense();
			// A server property without a value is read as "0".
			return serversLicenseCount != null ? serversLicenseCount : "0";
		}

		// If server endpoint is not present in the license then the license supports 0 servers 
		return "0";
	}
}
