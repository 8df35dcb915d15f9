/*
 * Works on web domains stored as two matched rows: WebDomains holds the name, path, parameters and
 * protocol, and Sites holds the type bits, under the same id. One method reclassifies the type for
 * given ids and writes every changed Sites row back in one update. Another rebuilds each domain's
 * full URL, keyed by id. A third describes a domain group by its id and name.
 */
package com.me.bmp.webclient.inv.webdomains;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Web domains are Sites rows whose SITE_ID is the WebDomains.WEB_DOMAIN_ID; an excluded site
 * carries 0xfa00 on top of its type, a group has type 64.
 */
public class WebDomainsUtil {

    public static final int tldTYPE = 0x01;
    public static final int subdomainTYPE = 0x02;
    public static final int fullyDEFINEDURLTYPE = 0x04;
    public static final int domainTYPE = 0x08;
    private static final int EXCLUDE = 0xfa00;
    private static final String[] SCHEMES = {"", "http://", "https://", "", "ftp://", "", "", "", "smtp://"};

    /**
     * Sets the type of each given web domain from its name and path: a bare suffix ("com"), a
     * wildcard ("*.example.com"), a URL with a path or parameters, or a plain domain. Exclusion is kept.
     */
    public void updateSiteType(Collection siteIds) throws DataAccessException {
        if (siteIds == null || siteIds.isEmpty()) {
            return;
        }
        // Both tables are fetched once for the whole id set, and the loop below matches rows in
        // memory instead of querying per site.
        DataObject domains = DataAccess.get("WebDomains", new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_ID"), siteIds.toArray(), QueryConstants.IN));
        DataObject sites = DataAccess.get("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteIds.toArray(), QueryConstants.IN));
        Iterator rows = sites.getRows("Sites");
        while (rows.hasNext()) {
            Row site = (Row) rows.next();
            Row domain = domains.getRow("WebDomains", new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_ID"), site.get("SITE_ID"), QueryConstants.EQUAL));
            int type = ((Number) site.get("SITE_TYPE")).intValue();
            // A site without a WebDomains row, and a group entry (type 64), keeps its type
            // unchanged.
            if (domain == null || type == 64) {
                continue;
            }
            String name = String.valueOf(domain.get("WEB_DOMAIN_NAME"));
            int newType;
            // && binds tighter than ||, so either a non-empty path or any non-null parameters,
            // even empty ones, make the entry a full URL.
            if (domain.get("URL_PATH") != null && !String.valueOf(domain.get("URL_PATH")).isEmpty() || domain.get("URL_PARAMS") != null) {
                newType = fullyDEFINEDURLTYPE;
            } else if (name.startsWith("*.")) {
                newType = subdomainTYPE;
            } else if (!name.replaceFirst("^\\.", "").contains(".")) {
                newType = tldTYPE;
            } else {
                newType = domainTYPE;
            }
            // The exclusion bits survive only when all of 0xfa00 is set: 0xfa08 & 0xfa00 ==
            // 0xfa00, so that site, if reclassified as a subdomain, becomes 0xfa02.
            site.set("SITE_TYPE", (type & EXCLUDE) == EXCLUDE ? newType | EXCLUDE : newType);
            sites.updateRow(site);
        }
        // updateRow only marks rows inside the DataObject; this call persists them.
        DataAccess.update(sites);
    }

    /**
     * For each web domain id: its name ("webdomain_name") and full URL ("url").
     */
    public HashMap getWebDomains(Collection siteIds) throws DataAccessException {
        HashMap urls = new HashMap();
        if (siteIds == null || siteIds.isEmpty()) {
            return urls;
        }
        DataObject domains = DataAccess.get("WebDomains", new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_ID"), siteIds.toArray(), QueryConstants.IN));
        Iterator rows = domains.getRows("WebDomains");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            String url = String.valueOf(row.get("WEB_DOMAIN_NAME"));
            if (row.get("URL_PATH") != null) {
                url = url + row.get("URL_PATH");
            }
            if (row.get("URL_PARAMS") != null) {
                url = url + "?" + row.get("URL_PARAMS");
            }
            int protocol = row.get("PROTOCOL") == null ? 0 : ((Number) row.get("PROTOCOL")).intValue();
            // A protocol that is 0, null or outside the table leaves the URL without a scheme;
            // table entries holding an empty string also add nothing.
            if (protocol > 0 && protocol < SCHEMES.length) {
                url = SCHEMES[protocol] + url;
            }
            JSONObject json = new JSONObject();
            json.put("webdomain_name", row.get("WEB_DOMAIN_NAME"));
            json.put("url", url);
            urls.put(row.get("WEB_DOMAIN_ID"), json);
        }
        return urls;
    }

    public JSONObject getGroupDetails(Long groupId) throws DataAccessException {
        JSONObject json = new JSONObject();
        json.put("type", "group");
        json.put("id", groupId);
        DataObject group = DataAccess.get("WebDomainGroup", new Criteria(Column.getColumn("WebDomainGroup", "GROUP_ID"), groupId, QueryConstants.EQUAL));
        // The JSON always carries type and id; name is added only when the group row exists.
        if (!group.isEmpty()) {
            json.put("name", group.getFirstRow("WebDomainGroup").get("GROUP_NAME"));
        }
        return json;
    }
}
