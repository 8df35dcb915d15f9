/*
 * Checks the group-usage details that the profile and extension services build for a custom group,
 * with counts taken from BSPResourceToProfileSummary rows inserted once for the class. The details
 * object has no getters, so each assertion reads its private fields by reflection. The host role
 * and product code come from system properties. Tests set them before calling the services, and
 * the @After method clears them so no setting carries into the next test.
 */
package com.me.bmp.server.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class BSPProfileCgServiceUtilTest {

    /**
     * Group 201 has a summary row of 2 and 5. Group 202 has no summary row. Group 203 has a row of
     * 7 and 7 but belongs to customer 2.
     */
    @BeforeClass
    public static void hostRows() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (201, 'Sales', 1), (202, 'Empty', 1), (203, 'Other', 2)");
            s.execute("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE) VALUES (201, 1), (202, 1), (203, 1)");
            s.execute("INSERT INTO BSPResourceToProfileSummary VALUES (201, 2, 5), (203, 7, 7)");
        }
    }

    @After
    public void hostAsConfigured() {
        System.clearProperty("host.user.roles");
        System.clearProperty("host.product_code");
    }

    /** What the host's group page shows of the details (the host's type has no getters here). */
    private static Object shown(CGUsageModuleDetails details, String name) throws Exception {
        // getDeclaredField finds private fields, and setAccessible must come before get, or the
        // private field cannot be read.
        Field f = CGUsageModuleDetails.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(details);
    }

    @Test
    public void countsTheGroupsProfilesAndExtensionsForAUserWithTheSettingsRole() throws Exception {
        CGUsageModuleDetails profiles = BSPProfileCgServiceUtil.getInstance().getCGUsageInModuleDetails(201L);
        assertEquals("Browser-Profile(2)", shown(profiles, "displayName"));
        assertEquals("CGGroupProfiles", shown(profiles, "viewName"));
        CGUsageModuleDetails extensions = BSPExtnCgServiceUtil.getInstance().getCGUsageInModuleDetails(201L);
        assertEquals("Browser-Extension(5)", shown(extensions, "displayName"));
        // Group 203 has a summary row of 7, yet the count comes back 0; its only difference from
        // 201 is that it belongs to customer 2.
        assertEquals(0, (int) BSPProfileCgServiceUtil.getPolicyCountForCG(203L, "profile"));
    }

    @Test
    public void outsideTheProductAnUnusedGroupShowsNoCount() throws Exception {
        // Group 202 has no summary row, so with this product code its label carries no count
        // suffix.
        System.setProperty("host.product_code", "DC");
        assertEquals("Browser-Extension", shown(BSPExtnCgServiceUtil.getInstance().getCGUsageInModuleDetails(202L), "displayName"));
    }

    @Test
    public void withoutTheSettingsRoleNothingIsShown() {
        System.setProperty("host.user.roles", "BSPInventory_Read");
        assertNull(BSPProfileCgServiceUtil.getInstance().getCGUsageInModuleDetails(201L));
        assertNull(BSPExtnCgServiceUtil.getInstance().getCGUsageInModuleDetails(201L));
    }
}
