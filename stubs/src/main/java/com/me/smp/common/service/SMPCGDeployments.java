/* Stands in for the host: a module that reports its use of a custom group. */
package com.me.smp.common.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;

public interface SMPCGDeployments {
    CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID);
}
