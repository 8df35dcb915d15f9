/*
 * Runs the extension-installed-computers view query built by getSelectQuery and narrowed by
 * setCriteria. It checks which of customer 1's managed computers match the names parameter. Names
 * are sorted before comparison, so the query's row order does not matter.
 */
package com.me.bmp.webclient.inv.extensions.devices;

import static org.junit.Assert.assertEquals;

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

public class ExtensionInstalledComputerViewControllerTest {

    @BeforeClass
    public static void hostRows() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (101, 'pc-a', 1), (102, 'pc-b', 1), (103, 'pc-c', 2), (104, 'pc-d', 1)");
            s.execute("INSERT INTO ManagedComputer VALUES (101, 61), (102, 61), (103, 61), (104, 60)");
            s.execute("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS) VALUES (101, 61), (102, 61), (103, 61), (104, 61)");
            // AdBlock exists twice: as extension 7 for customer 1 and as extension 9 for customer
            // 2. pc-d has Corp SSO, but its ManagedComputer status is 60, and pc-c belongs to
            // customer 2.
            s.execute("INSERT INTO ExtensionDetails (EXTENSION_ID, EXTENSION_GROUP_ID, NAME, CUSTOMER_ID) VALUES (7, 1, 'AdBlock', 1), (8, 2, 'Corp SSO', 1), (9, 1, 'AdBlock', 2)");
            s.execute("INSERT INTO ResourceToExtensions (MANAGED_RESOURCE_ID, EXTENSION_ID) VALUES (101, 7), (101, 8), (102, 7), (103, 9), (104, 8)");
        }
    }

    private static List<String> names(Map<String, String> params) throws Exception {
        ViewContext vc = new ViewContext("BSPExtensionInstalledComputers", params, null, 4);
        ExtensionInstalledComputerViewController controller = new ExtensionInstalledComputerViewController();
        SelectQuery query = controller.getSelectQuery(null, vc);
        controller.setCriteria(query, vc);
        DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(query);
        List<String> names = new ArrayList<String>();
        while (ds.next()) {
            names.add((String) ds.getValue("Resource.NAME"));
        }
        names.sort(null);
        return names;
    }

    @Test
    public void listsTheCustomersManagedComputersWithOrWithoutTheNamedExtensions() throws Exception {
        assertEquals(List.of("pc-a"), names(Map.of("names", "Corp SSO")));
        // names takes a comma-separated list and matches computers that have any of the listed
        // extensions; pc-a has both and still appears once.
        assertEquals(List.of("pc-a", "pc-b"), names(Map.of("names", "AdBlock,Corp SSO")));
        // not_in reverses the match: pc-b is the only eligible computer without Corp SSO.
        assertEquals(List.of("pc-b"), names(Map.of("names", "Corp SSO", "search_type", "not_in")));
    }
}
