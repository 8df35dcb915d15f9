/*
 * Turns the rows of a caller-named table into a de-duplicated list of web domain ids. It looks up
 * each row's site type in Sites and replaces each site group with its member domains. As a side
 * effect, the ids of groups it finds are written back into the input JSON as site_group_ids.
 */
package com.me.bmp.server.sites;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SitesHandler {
    
    
    public JSONArray getAllSiteIdsFromTable(JSONObject json) throws Exception
    {
       Set siteIdSet = new HashSet();
        String tableName = json.getString("table_name");
        // column_name defaults to SITE_ID; criteria is optional, and opt yields null when it is
        // absent.
        String columnName  = json.optString("column_name","SITE_ID");
        
        Criteria criteria= (Criteria) json.opt("criteria");
        
        SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
        sq.addSelectColumn(new Column(tableName, "*"));
        sq.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(sq);
        JSONArray siteGroupIDs = new JSONArray();
        if(dataObject != null && !dataObject.isEmpty()){
            Iterator siteIdItr = dataObject.getRows(tableName);
            
            while(siteIdItr.hasNext()){
                Row tableRow = (Row)siteIdItr.next();
                int type = (Integer) DBUtil.getValueFromDB("Sites", "SITE_ID" , tableRow.get(columnName), "SITE_TYPE");
                // excluded sites carry the 0xfa00 flag on top of their base type
                boolean exclude = (type & 0xfa00) == 64000;
                // Example: 64003 has every 0xfa00 bit set, so exclude is true and the XOR leaves
                // 3; 64 shares no bits with 0xfa00 and stays 64. Excluded sites are still
                // collected, with only the flag removed.
                type = exclude ? (type ^ 0xfa00) : type;
                // Rows whose type matches none of these four and is not 64 are skipped.
                if(type == WebDomainsUtil.tldTYPE || type == WebDomainsUtil.subdomainTYPE || type == WebDomainsUtil.fullyDEFINEDURLTYPE || type == WebDomainsUtil.domainTYPE){
                  siteIdSet.add((Long)tableRow.get(columnName));
                }
                else if(type == 64){
                    // site group: collect the ids of its member domains
                    Iterator siteItr = DBUtil.getRowsFromDB("WebDomainGroupMapping", "GROUP_ID" , tableRow.get(columnName));
                    // The group id goes only into site_group_ids, never into the returned set.
                    siteGroupIDs.put((Long)tableRow.get(columnName));
                    while(siteItr.hasNext()){
                        Row row = (Row)siteItr.next();
                        siteIdSet.add((Long) row.get("WEB_DOMAIN_ID"));
                    }
                }
            }
            
            }
        
           
         // Written even when empty, so after a normal return site_group_ids is present; the
         // HashSet drops duplicates, such as a domain that belongs to two groups, and leaves the
         // returned order unspecified.
         json.put("site_group_ids",siteGroupIDs);
         return new JSONArray(siteIdSet.toArray());
         }
}
