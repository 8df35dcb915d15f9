/*
 * Implements the compliance cache factory by always returning false.
 */
package com.me.bmp.server.compliance;

import com.me.bmp.server.factory.ComplianceCacheFactory;

public class ComplianceDataInCache implements ComplianceCacheFactory {

	@Override
	public boolean getComplianceCacheInfo() {
		return false;
	}

}
