/*
 * Checks the tabs that BSPEnterpriseTabProvider returns for the configured edition, and that
 * another edition, chosen through the host.product_type property, gets an exception instead. The
 * @After method clears that property.
 */
package com.me.bmp.webclient.tabcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants.TabAttribute;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

public class BSPEnterpriseTabProviderTest {

    @After
    public void editionAsConfigured() {
        System.clearProperty("host.product_type");
    }

    @Test
    public void configuredEditionGetsItsNineTabsInOrder() {
        BSPEnterpriseTabProvider provider = new BSPEnterpriseTabProvider();
        List<Map<TabAttribute, Object>> tabs = provider.getProductSpecificTabComponents();
        // Tab IDs are compared in order, so a reordered list fails; the first tab must also carry
        // no mspURL.
        assertEquals(List.of("home", "manage", "insights", "polices", "compliance", "reports", "agent", "admin", "support"),
                tabs.stream().map(t -> t.get(TabAttribute.tabID)).collect(Collectors.toList()));
        assertEquals("/webclient#/uems/browser/home", provider.getHomePageUrl());
        assertFalse(tabs.get(0).containsKey(TabAttribute.mspURL));
    }

    @Test(expected = IllegalStateException.class)
    public void otherEditionHasNoTabs() {
        // Free as the product type makes getProductSpecificTabComponents throw
        // IllegalStateException.
        System.setProperty("host.product_type", "Free");
        new BSPEnterpriseTabProvider().getProductSpecificTabComponents();
    }
}
