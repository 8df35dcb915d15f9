/*
 * Builds the tab list for the licensed product type. getProductSpecificTabComponents reads the
 * product type from LicenseProvider and turns it into the enabled tab IDs. It keeps the inherited
 * tab maps in allTabList whose tabID is in that list, then strips mspURL from each kept map. The
 * maps are the base-class fields themselves, not copies, so the removal changes them for every
 * later caller.
 */
package com.me.bmp.webclient.tabcomponents;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants.TabAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class BSPEnterpriseTabProvider extends BSPTabCoreProvider {
    private Logger logger = Logger.getLogger(BSPEnterpriseTabProvider.class.getName());

    /**
     * Superclass field initializers run before this class's initializers, so each map added here
     * is already filled; the list order sets the order of the returned tabs.
     */
    private final List<Map<TabAttribute, Object>> allTabList = new ArrayList<Map<TabAttribute, Object>>() {{
        add(homeTabMap);
        add(manageTabMap);
        add(insightsTabMap);
        add(policesTabMap);
        add(complianceTabMap);
        add(reportsTabMap);
        add(agentMap);
        add(adminMap);
        add(supportMap);
    }};

    /**
     * Lists all nine tab IDs, so for every accepted product type the filter keeps the whole of
     * allTabList.
     */
    private final String[] defaultTabs = {homeTab, manageTab, insightsTab, policesTab, complianceTab, reportsTab, agentTab, adminTab, supportTab};


    @Override
    public List<Map<TabAttribute, Object>> getProductSpecificTabComponents() {
        String productType = LicenseProvider.getInstance().getProductType();
        List<String> finalTabIDList = getEnabledTabIDs(productType);

        // Example: for "UEM" all nine IDs are enabled, so nine maps pass the filter and each loses
        // its mspURL entry.
        return allTabList.stream().filter(tabAttributeObjectMap -> finalTabIDList.contains(tabAttributeObjectMap.get(TabAttribute.tabID)))
                        .map(BSPEnterpriseTabProvider::removeMSPurl)
                        .collect(Collectors.toList());
    }

    private List<String> getEnabledTabIDs(String productType) {
        // A null productType makes the string switch throw NullPointerException, and any unlisted
        // type throws IllegalStateException; both propagate out of
        // getProductSpecificTabComponents.
        switch (productType) {
            case "Enterprise":
            case "Professional":
            case "UEM":
            case "Standard":
                return Arrays.stream(defaultTabs).collect(Collectors.toList());
            default:
                throw new IllegalStateException("Unexpected value: " + productType);
        }
    }

    /**
     * Removes in place and returns the same map; removing an absent key changes nothing.
     */
    private static Map<TabAttribute, Object> removeMSPurl(Map<TabAttribute, Object> tabAttributeObjectMap) {
        tabAttributeObjectMap.remove(TabAttribute.mspURL);
        return tabAttributeObjectMap;
    }
}
