/*
 * Holds the fixed tab definitions for the browser security console. Each tab is one EnumMap keyed
 * by TabAttribute, holding its ID, display-name key, reorder flag, order, URL and required roles.
 * Subclasses pick from these maps to build their product-specific tab list. getHomePageUrl reads
 * the URL straight from the home map. The maps are mutable instance fields, so a subclass that
 * edits them changes what later reads see.
 */
package com.me.bmp.webclient.tabcomponents;

import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants.TabAttribute;
import com.me.ems.framework.server.tabcomponents.core.TabProvider;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

public abstract class BSPTabCoreProvider implements TabProvider {
    private Logger logger = Logger.getLogger(BSPTabCoreProvider.class.getName());

    protected final String bsp = "BrowserSecurity";

    protected final String bspEnable = "bsp_enable";

    /**
     * These ID strings are stored under tabID and must match a subclass's enabled-ID list exactly
     * for a tab to be kept.
     */
    protected final String homeTab = "home";

    protected final String manageTab = "manage";

    protected final String insightsTab = "insights";

    protected final String policesTab = "polices";

    protected final String complianceTab = "compliance";

    protected final String reportsTab = "reports";

    protected final String agentTab = "agent";

    protected final String adminTab = "admin";

    protected final String supportTab = "support";

    /**
     * Each double-brace map is an anonymous EnumMap subclass whose initializer runs when this
     * field is initialized. Instance initializers run in textual order, so the ID strings it reads
     * must be declared above it or they would still be null.
     */
    protected final Map<TabAttribute, Object> homeTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, homeTab);
        put(TabAttribute.displayName, "dc.tab.home");
        // canBeReordered is false for home, manage, agent, admin and support, and true for
        // insights, policies, compliance and reports.
        put(TabAttribute.canBeReordered, false);
        // tabOrder is stored as a string, rising by 10 from "10" for home to "90" for support, in
        // the same sequence that the subclass adds the maps.
        put(TabAttribute.tabOrder, "10");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/browser/home");
        put(TabAttribute.roles, "BSPInventory_Read");
        put(TabAttribute.iconURL, "");
    }};

    protected final Map<TabAttribute, Object> manageTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, manageTab);
        put(TabAttribute.displayName, "bmp.common.manage");
        put(TabAttribute.canBeReordered, false);
        put(TabAttribute.tabOrder, "20");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/browser/manage");
        // Roles are one comma-separated string, here naming two roles.
        put(TabAttribute.roles, "BSPInventory_Read,BSPReports_Read");
        put(TabAttribute.iconURL, "");
    }};

    protected final Map<TabAttribute, Object> insightsTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, insightsTab);
        put(TabAttribute.displayName, "dc.bsp.common.INSIGHTS");
        put(TabAttribute.canBeReordered, true);
        put(TabAttribute.tabOrder, "30");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/browser/inventory");
        put(TabAttribute.roles, "BSPInventory_Read");
        put(TabAttribute.iconURL, "");
    }};


    protected final Map<TabAttribute, Object> policesTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, policesTab);
        put(TabAttribute.displayName, "dc.bsp.common.POLICIES");
        put(TabAttribute.canBeReordered, true);
        put(TabAttribute.tabOrder, "40");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/browser/profile");
        put(TabAttribute.roles, "BSPConfigurations_Read");
        put(TabAttribute.iconURL, "");
    }};


    protected final Map<TabAttribute, Object> complianceTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, complianceTab);
        put(TabAttribute.displayName, "bmp.common.COMPLIANCE");
        put(TabAttribute.canBeReordered, true);
        put(TabAttribute.tabOrder, "50");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/browser/compliance");
        put(TabAttribute.roles, "BSPCompliance_Read");
        put(TabAttribute.iconURL, "");
    }};


    protected final Map<TabAttribute, Object> reportsTabMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, reportsTab);
        put(TabAttribute.displayName, "dc.common.REPORTS");
        put(TabAttribute.canBeReordered, true);
        put(TabAttribute.tabOrder, "60");
        put(TabAttribute.toolTip, "");
        // Unlike the earlier tabs, the reports, agent, admin and support URLs sit directly under
        // /uems rather than under /uems/browser.
        put(TabAttribute.url, "/webclient#/uems/reports");
        put(TabAttribute.roles, "BSPCompliance_Read,BSPInventory_Read");
        put(TabAttribute.iconURL, "");
    }};


    protected final Map<TabAttribute, Object> agentMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, agentTab);
        put(TabAttribute.displayName, "dc.common.Agent");
        put(TabAttribute.canBeReordered, false);
        put(TabAttribute.tabOrder, "70");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/agent");
        put(TabAttribute.roles, "Inventory_Read,PatchMgmt_Read,Configurations_Read,SWDeploy_Read,Tools_Read,Tool_RDS_Read,Report_Read,Settings_Read,CA_Read,SOM_Read");//Roles needed for agent page.
        put(TabAttribute.iconURL, "");
    }};

    protected final Map<TabAttribute, Object> adminMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, adminTab);
        put(TabAttribute.displayName, "dc.admin.common.ADMIN");
        put(TabAttribute.canBeReordered, false);
        put(TabAttribute.tabOrder, "80");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/admin");
        put(TabAttribute.roles, "Settings_Read");
        put(TabAttribute.iconURL, "");
    }};

    protected final Map<TabAttribute, Object> supportMap = new EnumMap<TabAttribute, Object>(TabAttribute.class) {{
        put(TabAttribute.tabID, supportTab);
        put(TabAttribute.displayName, "dc.common.SUPPORT");
        put(TabAttribute.canBeReordered, false);
        put(TabAttribute.tabOrder, "90");
        put(TabAttribute.toolTip, "");
        put(TabAttribute.url, "/webclient#/uems/support");
        // Support is the only tab whose roles string is empty.
        put(TabAttribute.roles, "");
        put(TabAttribute.iconURL, "");
    }};

    /**
     * The cast works because homeTabMap stores a String literal under url, unless a subclass has
     * replaced that entry.
     */
    public String getHomePageUrl() {
        return (String) homeTabMap.get(TabAttribute.url);
    }
}
