/*
 * Contract with one no-argument method, getComplianceCacheInfo, that returns a boolean.
 */
package com.me.bmp.server.factory;

public interface ComplianceCacheFactory {

	public boolean getComplianceCacheInfo();
}
