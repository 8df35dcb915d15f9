/*
 * Integer event ids for browser management events, in blocks per area: devices from 50001,
 * profiles from 50051, extensions from 50101, inventory from 50151, groups from 50201, admin
 * settings from 50301 and applications from 50351. Extending EventConstant makes the base class's
 * constants reachable through this class too.
 */
package com.me.bmp.server.constants;

import com.me.devicemanagement.framework.server.eventlog.EventConstant;

public class BMPEventConstants extends EventConstant {
    
    public static final int BMP_SOM_DEVICE_ADD = 50001;
    public static final int BMP_SOM_DEVICE_REMOVE = 50002;
    public static final int BMP_PROFILES_ACTION_SUCCESS = 50051;
    public static final int BMP_PROFILES_ASSOCIATION_SUCCESS = 50052;
    public static final int BMP_PROFILES_DISACCOIATION_SUCCESS = 50053;
    
    public static final int BMP_EXTENSION_ACTION_SUCCESS = 50101;
    public static final int BMP_EXTENSION_ACTION_FAILURE = 50102;
    public static final int BMP_EXTENSION_DISTRIBUTION_ACTION = 50103;
    public static final int BMP_EXTENSION_UNDISTRIBUTION_ACTION = 50104;
    
    public static final int BMP_INVENTORY_INITIATED= 50151;
    public static final int BMP_INVENTORY_FAILED= 50152;
    public static final int BMP_INVENTORY_SCHEDULED_SCAN= 50153;
    
    public static final int BMP_GROUP_ADDED= 50201;
    public static final int BMP_GROUP_UPDATED= 50202;
    public static final int BMP_GROUP_DELETED= 50203;
    
    public static final int BSP_ADMIN_REBRAND= 50301;
    public static final int BSP_WEB_HISTORY_CHANGED= 50302;
    public static final int BSP_BHO_CHANGED= 50303;
    
    public static final int BMP_APPLICATION_ENABLED= 50351;
    public static final int BMP_APPLICATION_DISABLED= 50352;

    
    /**
     * A user name string, unlike the int ids above, with a prefix of its own.
     */
    public static final String BMP_SYSTEM_USER = "BSP-SYSTEM-USER";

}
