/*
 * Maps the single IE user-authentication setting, Logon, to the LOGON column of
 * IEUserAuthenticationZone, along with the shared Zone, UserId and primaryKey keys. The public map
 * is refilled and reused on each call.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/** 
 * Mapper class from UserAuthentication values to corresponding table columns
 */

public class IEZoneSettingsUserAuthMapper implements JsonTableMapper 
{
    public HashMap mapper = new HashMap();
    public HashMap getMapper() {
        mapper.put("Table","IEUserAuthenticationZone");
        mapper.put("Logon", "LOGON");
        
        mapper.put("Zone","ZONE_ID");
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        return mapper;
    }

}
