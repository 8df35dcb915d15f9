/*
 * Answers plugin inventory requests from one base query. installed() scopes ResourceToPluginRel
 * rows and joins each to its PluginDetails, PluginVersionGroups and PluginGroups rows. Each public
 * method adds its criteria to a fresh copy, and a plugin is identified, counted and paged by
 * PLUGIN_VERSION_GROUP_ID. pluginColumns supplies the output aliases that become JSON keys, and
 * getIndividualPluginDetails folds per-computer rows into one plugin object.
 */
package com.me.bmp.server.plugins;

import static com.me.bmp.server.inv.util.InvQueryUtil.and;
import static com.me.bmp.util.BMPCriteria.equal;
import static com.me.bmp.server.inv.util.InvQueryUtil.join;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.inv.util.InvQueryUtil;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugins installed on the customer's computers; a plugin is a PluginVersionGroups row (name and
 * major version) of a PluginGroups class id.
 */
public class PluginFacade {

    /**
     * The identity column for paging and for every plugin count.
     */
    private static final Column PLUGIN = Column.getColumn("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID");

    private static SelectQuery installed() {
        // A new query is built on every call because and(...) changes the query in place, so
        // reused criteria would pile up.
        SelectQuery sq = InvQueryUtil.scoped("ResourceToPluginRel", "MANAGED_RESOURCE_ID", false);
        join(sq, "ResourceToPluginRel", "INSTALLED_PLUGIN_ID", "PluginDetails", "PLUGIN_ID");
        join(sq, "PluginDetails", "PLUGIN_VERSION_GROUP_ID", "PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID");
        join(sq, "PluginVersionGroups", "PLUGIN_GROUP_ID", "PluginGroups", "PLUGIN_GROUP_ID");
        return sq;
    }

    private static Column[] pluginColumns() {
        // The aliases become response keys; a new array per call lets getIndividualPluginDetails
        // extend it safely.
        return new Column[]{Column.getColumn("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID", "plugin_id"),
            Column.getColumn("PluginVersionGroups", "PLUGIN_NAME", "plugin_name"), Column.getColumn("PluginVersionGroups", "MAJOR_PLUGIN_VERSION", "version"),
            Column.getColumn("PluginGroups", "PLUGIN_TYPE", "plugin_type"), Column.getColumn("PluginGroups", "CLS_ID", "cls_id")};
    }

    /** A page of plugins, filtered by "search" (name) and "type". */
    public Object getPlugins(JSONObject request) throws Exception {
        SelectQuery sq = installed();
        // optString gives "" for a missing key, so an absent or empty search adds no filter.
        if (!request.optString("search").isEmpty()) {
            and(sq, new Criteria(Column.getColumn("PluginVersionGroups", "PLUGIN_NAME"), request.getString("search"), QueryConstants.CONTAINS, false));
        }
        if (request.has("type")) {
            and(sq, equal("PluginGroups", "PLUGIN_TYPE", request.getString("type")));
        }
        // Results come back under "plugins", sorted by name ascending, with PLUGIN as the paging
        // identity.
        return InvQueryUtil.page(sq, PLUGIN, request, "plugins", new SortColumn("PluginVersionGroups", "PLUGIN_NAME", true),
                InvQueryUtil.computers("ResourceToPluginRel", "MANAGED_RESOURCE_ID"), pluginColumns());
    }

    public JSONObject getPluginsSummary(JSONObject request) throws Exception {
        JSONObject summary = new JSONObject().put("plugin_count", InvQueryUtil.count(installed(), PLUGIN));
        // Each signature value gets its own fresh query, so the Signed filter does not leak into
        // the Unsigned count. This yields signed_count and unsigned_count, and rows with any other
        // value count only toward plugin_count.
        for (String signature : new String[]{"Signed", "Unsigned"}) {
            SelectQuery sq = installed();
            and(sq, equal("ResourceToPluginRel", "SIGNATURE", signature));
            summary.put(signature.toLowerCase() + "_count", InvQueryUtil.count(sq, PLUGIN));
        }
        // computer_count counts MANAGED_RESOURCE_ID over all installed plugins, with no signature
        // filter.
        return summary.put("computer_count", InvQueryUtil.count(installed(), Column.getColumn("ResourceToPluginRel", "MANAGED_RESOURCE_ID")));
    }

    /** The plugin with the computers it is installed on; 404 when none of the user's computers has it. */
    public JSONObject getIndividualPluginDetails(JSONObject request) throws Exception {
        SelectQuery sq = installed();
        // request.get throws a JSONException when plugin_id is missing.
        and(sq, equal("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID", request.get("plugin_id")));
        sq.addSortColumn(new SortColumn("Resource", "NAME", true));
        Column[] plugin = pluginColumns();
        // Five plugin columns plus four per-computer columns make nine, with the extra ones at
        // indices 5 to 8.
        Column[] columns = new Column[plugin.length + 4];
        System.arraycopy(plugin, 0, columns, 0, plugin.length);
        columns[plugin.length] = Column.getColumn("Resource", "RESOURCE_ID", "resource_id");
        columns[plugin.length + 1] = Column.getColumn("Resource", "NAME", "resource_name");
        columns[plugin.length + 2] = Column.getColumn("PluginDetails", "MINOR_PLUGIN_VERSION", "file_version");
        columns[plugin.length + 3] = Column.getColumn("ResourceToPluginRel", "SIGNATURE", "signature");
        JSONArray rows = InvQueryUtil.rows(sq, null, columns);
        if (rows.isEmpty()) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Plugin not found");
        }
        JSONObject details = new JSONObject();
        JSONArray computers = new JSONArray();
        // Each row is one computer. Its four per-computer keys are moved into a computer object,
        // and putOpt skips nulls. What remains is the plugin's own fields, the same in every row
        // since all rows share the plugin id. With three rows, computers holds three entries and
        // details is the third row.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject computer = new JSONObject();
            for (String key : new String[]{"resource_id", "resource_name", "file_version", "signature"}) {
                computer.putOpt(key, rows.getJSONObject(i).remove(key));
            }
            computers.put(computer);
            details = rows.getJSONObject(i);
        }
        return details.put("computers", computers);
    }
}
