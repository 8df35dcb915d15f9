/*
 * Lazily builds the BSPAPIFactory from the implementation class registered under
 * BSP_UTIL_HANDLER_CLASS and caches it in a static field for later calls.
 */
package com.me.bmp.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

public class BSPAPIFactoryProvider extends ApiFactoryProvider {

	private static BSPAPIFactory bspUtilAPI = null;
	
	public static BSPAPIFactory getBSPUtilAPI() {
		if (bspUtilAPI == null) {
			bspUtilAPI = (BSPAPIFactory) getImplClassInstance("BSP_UTIL_HANDLER_CLASS");
		}
		return bspUtilAPI;
	}
}
