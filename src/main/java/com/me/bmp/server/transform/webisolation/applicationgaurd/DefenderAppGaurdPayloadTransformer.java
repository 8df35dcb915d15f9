/*
 * Builds a DefenderAppGaurdPayload for each DefenderConfigDataItemRelation row by joining it to
 * its DefenderApplicationGaurd settings row and its DefenderAppGaurdDomains entries. The Sites
 * table splits the domain entries into site groups and single sites, and WebDomainsUtil resolves
 * the single sites to URLs. The enterprise domains are set to either a group id or the URL list.
 * The optional settings are set only when non-null, and AppGuard is always set to 1.
 */
package com.me.bmp.server.transform.webisolation.applicationgaurd;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.webisolation.applicationgaurd.DefenderAppGaurdPayload;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefenderAppGaurdPayloadTransformer
{

	public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
	{
            DefenderAppGaurdPayload payload = null;
		try {
                    // Only the last relation row's payload is returned; any exception, including a
                    // missing DefenderApplicationGaurd row, is rethrown to the caller.
                    Iterator iterator = dataObject.getRows("DefenderConfigDataItemRelation");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
                        Long defenderAppGaurdId = (Long) row.get("DEFENDER_APP_GAURD_ID");
                        // dataRow is assumed present and a missing row ends in the catch below.
                        Row dataRow = dataObject.getRow("DefenderApplicationGaurd", new Criteria(new Column("DefenderApplicationGaurd", "DEFENDER_APP_GAURD_ID"), defenderAppGaurdId, QueryConstants.EQUAL));
                        // These are kept as Integer rather than unboxed, so a null column is
                        // allowed and is skipped by the null checks further down.
                        Integer allowSessionPers   = (Integer) dataRow.get("ALLOW_SESSION_PERSISTENCE");
                        String ipRange   = (String) dataRow.get("PROXY_RANGE");
                        Integer prev_non_ent_in_ent = (Integer) dataRow.get("PREVENT_NON_ENT_IN_ENT");
                        Iterator domainsItr = dataObject.getRows("DefenderAppGaurdDomains", new Criteria(new Column("DefenderAppGaurdDomains", "DEFENDER_APP_GAURD_ID"), defenderAppGaurdId, QueryConstants.EQUAL));
                        JSONArray sites = new JSONArray() ;
                        // -1L means no site group was found; the check below compares against it
                        // to choose between the group id and the URL list.
                        Long siteGroupId = -1L;
                        // Holds every SITE_ID linked to this Defender configuration, groups and
                        // single sites together.
                        List siteList=DBUtil.getColumnValuesAsList(domainsItr, "SITE_ID");
                        // SITE_TYPE 64 selects the entries that are groups, not single domains.
                        Iterator itr = dataObject.getRows("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("Sites", "SITE_TYPE"), 64, QueryConstants.EQUAL)));
                        List groupList=DBUtil.getColumnValuesAsList(itr, "SITE_ID");
                        // After this removal, siteList holds only non-group sites, and only these
                        // are looked up for URLs.
                        siteList.removeAll(groupList);
                        WebDomainsUtil webDomainsUtil = new WebDomainsUtil();
                        HashMap urls = webDomainsUtil.getWebDomains(siteList);
                        // With several groups, siteGroupId ends up as the id of the last group the
                        // iterator yields.
                        for(Object group: groupList)
                        {
                            siteGroupId = (Long) group;
                        }
                        for(Object site: siteList)
                        {
                            // Each remaining site must have an entry in urls with a "url" key, or
                            // the lookup throws.
                            sites.put(((JSONObject)urls.get((Long) site)).getString("url"));
                        }

                        payload = new DefenderAppGaurdPayload("1.0", "bmp.defenderApplicationGaurd", "Defender Application Gaurd");
                        if(allowSessionPers!=null){
                            payload.setAllowDataPersistenceBetweenSessions(allowSessionPers);
                        }
                        if(ipRange!=null){
                            payload.setIPRange(ipRange);
                        }
                        if(prev_non_ent_in_ent!=null){
                            payload.setPreventEmbeddedNonEnterpriseContentInEnterpriseDomain(prev_non_ent_in_ent);
                        }
                        // Example: linked sites 5, 7 and 9, where only 7 has SITE_TYPE 64, give
                        // groupList [7] and siteList [5, 9]. siteGroupId becomes 7, so the
                        // enterprise domains are set to the string "7" and the URL array for sites
                        // 5 and 9 is not passed.
                        if(siteGroupId!=-1L)
                        payload.setEnterpriseDomains(String.valueOf(siteGroupId));
                        else
                        payload.setEnterpriseDomains(sites);
                        payload.setAppGuard(1);

                        payload.setPayloadContent();
                        payload.setPayloadUUID(configdataItem);
                    }
                } catch (Exception e) {
                    // The exception is rethrown unchanged, so the caller sees the same failure it
                    // would see without the try block.
                    throw e;
                }
		return payload;
	}
}
