/*
 * Lazily looks up the ComplianceCacheFactory implementation registered under
 * BSP_COMPLIANCE_CACHE_CLASS and caches it statically.
 */
package com.me.bmp.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

public class ComplianceCacheFactoryProvider extends ApiFactoryProvider {

	private static ComplianceCacheFactory complianceCacheFactory = null;
	
	public static ComplianceCacheFactory getComplianceCacheFactory() {
		// A null lookup result is not cached, so the next call repeats the lookup.
		if (complianceCacheFactory == null) {
			complianceCacheFactory = (ComplianceCacheFactory) getImplClassInstance("BSP_COMPLIANCE_CACHE_CLASS");
		}
		return complianceCacheFactory;
	}
}
