/*
 * Maps Internet Explorer .NET Framework zone settings to IEDotNETFrameworkZone columns for
 * JsonDataPopulator.populate. It also maps the Zone, UserId and primaryKey keys found in the other
 * zone-table mappers.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

/** 
 * Mapper class from .net framework to corresponding table columns
 */

public class IEDotNETFrameworkMapper implements JsonTableMapper 
{
    /**
     * getMapper refills this public field on every call and returns the same instance. Entries a
     * caller adds stay in the map, while the listed entries are reset.
     */
    public HashMap mapper = new HashMap();
    public HashMap getMapper() {
        mapper.put("Table","IEDotNETFrameworkZone");

        // .NET Framework
        mapper.put("SignedAuthenticode", "SIGNED_AUTHENTICODE");
        mapper.put("UnSignedAuthenticode", "UNSIGNED_AUTHENTICODE");
        mapper.put("XamlBrowserApp", "XAML_BROWSER_APP");
        mapper.put("XpsDocs", "XPS_DOCS");
        mapper.put("LooseXaml", "LOOSE_XAML");
        
        mapper.put("Zone","ZONE_ID");
        mapper.put("UserId","COMPUTER_USER_ID");
        mapper.put("primaryKey", "PRIMARY_ID");
        return mapper;
    }

}
