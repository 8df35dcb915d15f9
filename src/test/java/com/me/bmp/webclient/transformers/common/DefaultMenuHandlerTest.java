/*
 * Checks that DefaultMenuHandler shows (1) or hides (0) menu items, and that
 * BSPRoleCheckTransformer renders the ACTION column, depending on the roles named in the system
 * property host.user.roles. Each test sets that property before the calls it checks, and the
 * @After method removes it again.
 */
package com.me.bmp.webclient.transformers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DefaultMenuHandlerTest {
    /**
     * The view has no request parameters, no table state and render type 4. JUnit 4 builds a new
     * test instance for each test, so each test gets its own instance of this field.
     */
    private final ViewContext vc = new ViewContext("profilemanagedcomputers", Map.of(), null, 4);

    @After
    public void signedInUserAsConfigured() {
        // System properties are JVM-wide, so without this the roles from one test would still be
        // set when the next test runs.
        System.clearProperty("host.user.roles");
    }

    @Test
    public void writeRoleShowsTheDeviceActions() {
        // A read role plus one write role is expected to be enough to show both device actions.
        System.setProperty("host.user.roles", "BSPInventory_Read,BSPConfigurations_Write");
        DefaultMenuHandler handler = new DefaultMenuHandler();
        // The TransformerContext argument is null here, so the handler is expected to decide from
        // the item id, view and roles alone.
        assertEquals(1, handler.handleMenuItem("AddDevice", vc, null));
        assertEquals(1, handler.handleMenuItem("RemoveDevice", vc, null));
    }

    @Test
    public void withoutWriteRoleOrAsComponentTheDeviceActionsAreHidden() {
        // The handler is built before any role is set, so the expected results must hold for roles
        // set after construction.
        DefaultMenuHandler handler = new DefaultMenuHandler();
        System.setProperty("host.user.roles", "BSPInventory_Read");
        assertEquals(0, handler.handleMenuItem("AddDevice", vc, null));
        // Only the device actions are expected to depend on a write role; Export stays shown with
        // read access alone.
        assertEquals(1, handler.handleMenuItem("Export", vc, null));
        // A write role combined with BSPComponent_Role is still expected to hide the device
        // actions.
        System.setProperty("host.user.roles", "BSPAddOnMgmt_Write,BSPComponent_Role");
        assertEquals(0, handler.handleMenuItem("RemoveDevice", vc, null));
    }

    @Test
    public void actionColumnNeedsAWriteRole() throws Exception {
        // The ACTION column with an empty row is enough here, because only the roles decide
        // whether the column renders.
        TransformerContext tc = new TransformerContext(vc, "ACTION", Map.of());
        // This role name lacks the BSP prefix used in the other tests, but the test still expects
        // the column to render because the role ends in _Write.
        System.setProperty("host.user.roles", "AddOnMgmt_Write");
        assertTrue(new BSPRoleCheckTransformer().canRenderColumn(tc));
        System.setProperty("host.user.roles", "BSPInventory_Read");
        assertFalse(new BSPRoleCheckTransformer().canRenderColumn(tc));
    }
}
