/*
 * Checks that getAllSiteIdsFromTable reads ids from the column named in the input JSON and expands
 * site groups through WebDomainGroupMapping.
 */
package com.me.bmp.server.sites;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

public class SitesHandlerTest {

    @Test
    public void siteIdsAreReadFromTheNamedColumn() throws Exception {
        sql("INSERT INTO Sites (SITE_ID, SITE_TYPE) VALUES (11, 8), (12, 8), (20, 64)");
        sql("INSERT INTO WebDomainGroupMapping (GROUP_ID, WEB_DOMAIN_ID) VALUES (20, 12)");
        sql("INSERT INTO RouterUrlDomainDetails (WEB_DOMAIN_ID, DOC_TYPE) VALUES (11, 'IE8'), (20, 'IE8')");
        JSONObject json = new JSONObject().put("table_name", "RouterUrlDomainDetails").put("column_name", "WEB_DOMAIN_ID");
        // Table rows 11 and 20 yield sites 11 and 12: row 20 has the other SITE_TYPE and maps to
        // member 12. The group id is written back into the same json under site_group_ids.
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>(new SitesHandler().getAllSiteIdsFromTable(json).toList()));
        assertEquals("[20]", json.getJSONArray("site_group_ids").toString());
    }
}
