/*
 * Answers browser inventory queries by building SelectQuery objects with the InvQueryUtil helpers
 * (scoped, join, and) and reading them through rows or count, with columns renamed to lower-case
 * JSON keys by col. Passing computers(...) to rows adds a computer_count to each row, which
 * getBrowserDetails sums. Every per-browser method first calls getBrowser, which fails with 404
 * for an unknown browser_id and supplies the id the later filters use. The compliance view
 * combines a profile query with one countComputers call for the total and one per profile.
 */
package com.me.bmp.server.browser;

import static com.me.bmp.server.inv.util.InvQueryUtil.and;
import static com.me.bmp.server.inv.util.InvQueryUtil.computers;
import static com.me.bmp.server.inv.util.InvQueryUtil.count;
import static com.me.bmp.util.BMPCriteria.equal;
import static com.me.bmp.server.inv.util.InvQueryUtil.join;
import static com.me.bmp.server.inv.util.InvQueryUtil.rows;
import static com.me.bmp.server.inv.util.InvQueryUtil.scoped;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.bmp.server.api.common.APIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Browsers (Browsers.BROWSER_ID, the agent's browser type) as installed on the customer's
 * computers: versions, extensions, plugins and compliance profiles applied.
 */
public class BrowserFacade {

    /**
     * Profile types that getBrowserComplianceDetails treats as compliance profiles.
     */
    private static final Integer[] COMPLIANCE_TYPES = {64500, 64501, 64502};

    private static Column col(String table, String column, String alias) {
        return Column.getColumn(table, column, alias);
    }

    public Object getBrowserList(JSONObject request) throws Exception {
        // scoped gets true only when managed is "true" in any letter case; a missing or other
        // value gives false.
        SelectQuery sq = scoped("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID", "true".equalsIgnoreCase(request.optString("managed")));
        join(sq, "ResourceToInstalledBrowsers", "BROWSER_TYPE", "Browsers", "BROWSER_ID");
        // optString gives "" for a missing key, so the name filter is added only for a non-empty
        // search.
        if (!request.optString("search").isEmpty()) {
            and(sq, new Criteria(Column.getColumn("Browsers", "DISPLAY_NAME"), request.getString("search"), QueryConstants.CONTAINS, false));
        }
        sq.addSortColumn(new SortColumn("Browsers", "BROWSER_ID", true));
        return rows(sq, computers("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID"), col("Browsers", "BROWSER_ID", "browser_id"),
                col("Browsers", "BROWSER_NAME", "browser_name"), col("Browsers", "DISPLAY_NAME", "display_name"));
    }

    public JSONObject getBrowserDetails(JSONObject request) throws Exception {
        JSONObject browser = getBrowser(request);
        SelectQuery sq = scoped("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID", false);
        join(sq, "ResourceToInstalledBrowsers", "BROWSER_GROUP_ID", "InstalledBrowsers", "BROWSER_GROUP_ID");
        and(sq, equal("ResourceToInstalledBrowsers", "BROWSER_TYPE", browser.get("browser_id")));
        // Versions are ordered by bsp_version, newest first; the column is fetched with the rows
        // but removed from each before returning.
        sq.addSortColumn(new SortColumn("InstalledBrowsers", "BSP_APPLICATION_VERSION", false));
        JSONArray versions = rows(sq, computers("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID"),
                col("InstalledBrowsers", "BROWSER_GROUP_ID", "browser_version_id"), col("InstalledBrowsers", "APPLICATION_VERSION", "version"),
                col("InstalledBrowsers", "BSP_APPLICATION_VERSION", "bsp_version"));
        // The browser's computer_count is the sum of the per-version counts. Example: versions
        // with 3 and 5 computers give 8.
        int computers = 0;
        for (int i = 0; i < versions.length(); i++) {
            computers += versions.getJSONObject(i).getInt("computer_count");
            versions.getJSONObject(i).remove("bsp_version");
        }
        return browser.put("computer_count", computers).put("versions", versions);
    }

    public Object getExtensionsInBrowsers(JSONObject request) throws Exception {
        JSONObject browser = getBrowser(request);
        SelectQuery sq = scoped("ResourceToExtensions", "MANAGED_RESOURCE_ID", false);
        join(sq, "ResourceToExtensions", "EXTENSION_ID", "ExtensionDetails", "EXTENSION_ID");
        join(sq, "ExtensionDetails", "EXTENSION_GROUP_ID", "ExtensionGroups", "EXTENSION_GROUP_ID");
        and(sq, equal("ExtensionGroups", "BROWSER_TYPE", browser.get("browser_id")));
        // The type filters here and in getPluginsInBrowser apply only when the request has the
        // key.
        if (request.has("type")) {
            and(sq, equal("ExtensionGroups", "EXTENSION_TYPE", request.getString("type")));
        }
        sq.addSortColumn(new SortColumn("ExtensionDetails", "NAME", true));
        return rows(sq, computers("ResourceToExtensions", "MANAGED_RESOURCE_ID"), col("ExtensionDetails", "EXTENSION_ID", "extension_id"),
                col("ExtensionDetails", "NAME", "extension_name"), col("ExtensionDetails", "VERSION", "version"),
                col("ExtensionGroups", "EXTENSION_TYPE", "extension_type"));
    }

    public Object getPluginsInBrowser(JSONObject request) throws Exception {
        JSONObject browser = getBrowser(request);
        SelectQuery sq = scoped("ResourceToPluginRel", "MANAGED_RESOURCE_ID", false);
        join(sq, "ResourceToPluginRel", "RESOURCE_PLUGIN_REL_ID", "ResourceToBrowserPluginRel", "RESOURCE_PLUGIN_REL_ID");
        join(sq, "ResourceToPluginRel", "INSTALLED_PLUGIN_ID", "PluginDetails", "PLUGIN_ID");
        join(sq, "PluginDetails", "PLUGIN_VERSION_GROUP_ID", "PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID");
        join(sq, "PluginVersionGroups", "PLUGIN_GROUP_ID", "PluginGroups", "PLUGIN_GROUP_ID");
        // Plugins are tied to the browser through ResourceToBrowserPluginRel, not through the
        // plugin tables.
        and(sq, equal("ResourceToBrowserPluginRel", "BROWSER_ID", browser.get("browser_id")));
        if (request.has("type")) {
            and(sq, equal("PluginGroups", "PLUGIN_TYPE", request.getString("type")));
        }
        sq.addSortColumn(new SortColumn("PluginVersionGroups", "PLUGIN_NAME", true));
        return rows(sq, computers("ResourceToPluginRel", "MANAGED_RESOURCE_ID"), col("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID", "plugin_id"),
                col("PluginVersionGroups", "PLUGIN_NAME", "plugin_name"), col("PluginVersionGroups", "MAJOR_PLUGIN_VERSION", "version"),
                col("PluginGroups", "PLUGIN_TYPE", "plugin_type"));
    }

    /**
     * Per compliance profile of the customer (or the one compliance_id names): how many computers
     * with this browser applied its latest collection and how many did not.
     */
    public JSONObject getBrowserComplianceDetails(JSONObject request) throws Exception {
        JSONObject browser = getBrowser(request);
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        join(sq, "Profile", "PROFILE_ID", "ProfileToCustomerRel", "PROFILE_ID");
        // RecentProfileToColln gives each profile's latest collection, which countComputers checks
        // for the applied status.
        join(sq, "Profile", "PROFILE_ID", "RecentProfileToColln", "PROFILE_ID");
        // Only the customer's profiles of the compliance types that are not in the trash.
        sq.setCriteria(equal("ProfileToCustomerRel", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId())
                .and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), COMPLIANCE_TYPES, QueryConstants.IN))
                .and(equal("Profile", "IS_MOVED_TO_TRASH", false)));
        if (request.has("compliance_id")) {
            and(sq, equal("Profile", "PROFILE_ID", request.get("compliance_id")));
        }
        sq.addSortColumn(new SortColumn("Profile", "PROFILE_TYPE", true));
        JSONArray profiles = rows(sq, null, col("Profile", "PROFILE_ID", "compliance_id"), col("Profile", "PROFILE_NAME", "compliance_name"),
                col("Profile", "PROFILE_TYPE", "profile_type"), col("RecentProfileToColln", "COLLECTION_ID", "collection_id"));
        // 404 only when a specific compliance_id finds nothing (wrong customer, wrong type or
        // trashed); without it an empty list is a normal answer.
        if (profiles.isEmpty() && request.has("compliance_id")) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Compliance profile not found");
        }
        // Example: 10 computers have the browser and 7 applied a profile's collection, giving
        // compliant_count 7 and non_compliant_count 3.
        int total = countComputers(browser, null);
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            // remove both returns the collection id for counting and drops it from the response.
            int compliant = countComputers(browser, profile.remove("collection_id"));
            profile.put("compliant_count", compliant).put("non_compliant_count", total - compliant);
        }
        return browser.put("compliance", profiles);
    }

    private int countComputers(JSONObject browser, Object appliedCollection) throws Exception {
        SelectQuery sq = scoped("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID", false);
        and(sq, equal("ResourceToInstalledBrowsers", "BROWSER_TYPE", browser.get("browser_id")));
        // With no collection this counts every in-scope computer that has the browser, which is
        // the total used for non_compliant_count.
        if (appliedCollection != null) {
            join(sq, "ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID", "CollnToResources", "RESOURCE_ID");
            and(sq, equal("CollnToResources", "COLLECTION_ID", appliedCollection)
                    .and(equal("CollnToResources", "STATUS", CollectionCommandResponseHandler.APPLIED)));
        }
        return count(sq, Column.getColumn("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID"));
    }

    private JSONObject getBrowser(JSONObject request) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Browsers"));
        sq.setCriteria(equal("Browsers", "BROWSER_ID", request.get("browser_id")));
        JSONArray browsers = rows(sq, null, col("Browsers", "BROWSER_ID", "browser_id"), col("Browsers", "BROWSER_NAME", "browser_name"),
                col("Browsers", "DISPLAY_NAME", "display_name"));
        // Unknown id gives 404; otherwise the first row is used.
        if (browsers.isEmpty()) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Browser not found");
        }
        return browsers.getJSONObject(0);
    }
}
