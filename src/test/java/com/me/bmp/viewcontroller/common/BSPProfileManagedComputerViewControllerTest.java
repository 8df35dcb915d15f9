/*
 * Builds the managed-computer profile view the way the host does: getSelectQuery, then setCriteria
 * on the same ViewContext. It then runs the query and checks each row's computer name with its
 * profile and extension counts. The rows are inserted once per class and shared by both tests,
 * which only read them.
 */
package com.me.bmp.viewcontroller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class BSPProfileManagedComputerViewControllerTest {

    @BeforeClass
    public static void hostRows() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("INSERT INTO CustomerInfo VALUES (2)");
            // Only pc-a and pc-b should appear. pc-c belongs to customer 2, and pc-d's
            // ManagedComputer status is 60 rather than the 61 the others share.
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (101, 'pc-a', 1), (102, 'pc-b', 1), (103, 'pc-c', 2), (104, 'pc-d', 1)");
            s.execute("INSERT INTO Computer VALUES (101, 1), (102, 2), (103, 1), (104, 1)");
            s.execute("INSERT INTO ManagedComputer VALUES (101, 61), (102, 61), (103, 61), (104, 60)");
            s.execute("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (101, 61, 22), (102, 61, 22), (103, 61, 22), (104, 61, 22)");
            s.execute("INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE) VALUES (1, 'downloads', 64005), (2, 'threats', 64200), (3, 'extensions', 64020)");
            s.execute("INSERT INTO ProfileToCustomerRel VALUES (1, 1), (2, 1), (3, 1)");
            // pc-a has profiles 1, 2 and 3, and pc-b has only profile 3. Profile 3's type puts it
            // in the extension count; profiles 1 and 2 go into the profile count.
            s.execute("INSERT INTO RecentProfileForResource (RESOURCE_ID, PROFILE_ID) VALUES (101, 1), (101, 2), (101, 3), (102, 3)");
        }
    }

    private static List<Object[]> rows(Map<String, String> params) throws Exception {
        ViewContext vc = new ViewContext("profilemanagedcomputers", params, null, 4);
        BSPProfileManagedComputerViewController controller = new BSPProfileManagedComputerViewController();
        SelectQuery query = controller.getSelectQuery(null, vc);
        // setCriteria works on the query that getSelectQuery returned, so the two calls come in
        // this order before the query runs.
        controller.setCriteria(query, vc);
        DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(query);
        List<Object[]> rows = new ArrayList<Object[]>();
        while (ds.next()) {
            rows.add(new Object[] {ds.getValue("Resource.NAME"), ds.getValue("ProfileTable.PROFILECOUNT"), ds.getValue("ExtensionTable.EXTENSIONCOUNT")});
        }
        return rows;
    }

    @Test
    public void listsTheCustomersManagedComputersWithProfileAndExtensionCounts() throws Exception {
        // platform_type -1 applies no platform filter, so both of customer 1's managed computers
        // come back, pc-a first.
        List<Object[]> rows = rows(Map.of("platform_type", "-1"));
        assertEquals(2, rows.size());
        assertEquals("pc-a", rows.get(0)[0]);
        assertEquals(2L, ((Number) rows.get(0)[1]).longValue());
        assertEquals(1L, ((Number) rows.get(0)[2]).longValue());
        assertEquals("pc-b", rows.get(1)[0]);
        // pc-b has no profile-type rows, so its profile count is null rather than 0.
        assertNull(rows.get(1)[1]);
        assertEquals(1L, ((Number) rows.get(1)[2]).longValue());
    }

    @Test
    public void platformTypeKeepsOnlyThatPlatform() throws Exception {
        // Only pc-b has 2 as its second Computer value, and it is the one row kept.
        List<Object[]> rows = rows(Map.of("platform_type", "2"));
        assertEquals(1, rows.size());
        assertEquals("pc-b", rows.get(0)[0]);
    }
}
