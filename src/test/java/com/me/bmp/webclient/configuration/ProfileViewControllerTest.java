/*
 * Checks which profiles the list and extension-list SQL views return, by filling each template
 * through ProfileViewController.getSQLString and running it. The inserted profiles differ in type,
 * trash flag and customer, so each assertion singles out one name.
 */
package com.me.bmp.webclient.configuration;

import static org.junit.Assert.assertEquals;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileViewControllerTest {

    @BeforeClass
    public static void hostRows() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Profiles 1, 3 and 5 belong to customer 1, are out of trash and have three different
            // types. Profile 2 is trashed, and profile 4 belongs to customer 2.
            s.execute("INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE, IS_MOVED_TO_TRASH) VALUES "
                    + "(1, 'downloads', 64005, FALSE), (2, 'old threats', 64200, TRUE), (3, 'router', 64011, FALSE), (4, 'other customer', 64005, FALSE), "
                    + "(5, 'extensions', 64020, FALSE)");
            s.execute("INSERT INTO ProfileToCustomerRel VALUES (1, 1), (2, 1), (3, 1), (4, 2), (5, 1)");
            // Profile 5 is linked through RecentProfileToColln to collection 50, which has a
            // status row.
            s.execute("INSERT INTO Collection (COLLECTION_ID) VALUES (50)");
            s.execute("INSERT INTO RecentProfileToColln VALUES (5, 50)");
            s.execute("INSERT INTO CollectionStatus VALUES (50, 110)");
        }
    }

    /** What the host does with an SQL view: fill the template through the controller and run it. */
    private static List<String> names(String view, Map<String, String> params) throws Exception {
        String sql = new ProfileViewController().getSQLString(new ViewContext(view, params, null, 4));
        List<String> names = new ArrayList<String>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                names.add(rs.getString("PROFILE_NAME"));
            }
        }
        return names;
    }

    @Test
    public void listViewShowsTheCustomersGeneralProfilesOutOfTrash() throws Exception {
        // Without parameters the list view returns only profile 1. PROFILE_REPORT_TYPE
        // browserrouter switches it to profile 3, and the extension list shows profile 5.
        assertEquals(List.of("downloads"), names("BSPProfileListView", Map.of()));
        assertEquals(List.of("router"), names("BSPProfileListView", Map.of("PROFILE_REPORT_TYPE", "browserrouter")));
        assertEquals(List.of("extensions"), names("BSPExtensionlist", Map.of()));
    }

    @Test
    public void trashViewShowsOnlyTrashedProfiles() throws Exception {
        // In trash mode the list view shows profile 2, although its type differs from profile 1's,
        // and the extension list shows nothing.
        assertEquals(List.of("old threats"), names("BSPProfileListView", Map.of("trash", "true")));
        assertEquals(List.of(), names("BSPExtensionlist", Map.of("trash", "true")));
    }
}
