/*
 * Resolves a binary's type and a string identifier from related extension or plugin tables,
 * writing both into the caller's JSON. getBinaryDetails reads "binary_id", stores the type under
 * "type", then calls getUniqueIdForBinaryId, which reads that "type" key. A direct caller of
 * getUniqueIdForBinaryId must therefore set both "type" and "binary_id" first. Query failures are
 * logged rather than thrown, leaving the identifier as an empty string.
 */
package com.me.bmp.server.binaries;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BinaryHandler {

    Logger logger = Logger.getLogger("BMPInventoryLogger");

    public void getBinaryDetails(JSONObject json) throws JSONException, Exception {
        Long binaryId = json.getLong("binary_id");
        int binaryType = (Integer) DBUtil.getValueFromDB("Binaries", "BINARY_ID", binaryId, "BINARY_TYPE");
        json.put("type", binaryType);
        json.put("id", getUniqueIdForBinaryId(json));
    }

    /**
     * Chooses joins by type and selects one column aliased "id". Types 7 and 8 return an extension
     * table's ID, and 10, 100 and 101 return PluginGroups.CLS_ID. Any other type adds no join and
     * no "id" column. The result is "" when no row matches or the query fails.
     */
    public String getUniqueIdForBinaryId(JSONObject json) throws JSONException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Binaries"));
        String id = "";
        int binaryType = json.getInt("type");
        switch (binaryType) {
            // The binary's own id equals EXTENSION_GROUP_ID, so one inner join is enough.
            case 7:
                sq.addJoin(new Join("Binaries", "ExtensionGroups",
                        new String[]{"BINARY_ID"}, new String[]{"EXTENSION_GROUP_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column("ExtensionGroups", "ID", "id"));
                break;
            case 8:
                sq.addJoin(new Join("Binaries", "ExtensionDetails",
                        new String[]{"BINARY_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column("ExtensionDetails", "ID", "id"));
                break;
            // Walks plugin, then version group, then plugin group; a missing link at any step
            // drops the row and leaves the result "".
            case 10:
                sq.addJoin(new Join("Binaries", "PluginDetails",
                        new String[]{"BINARY_ID"}, new String[]{"PLUGIN_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("PluginDetails", "PluginVersionGroups",
                        new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("PluginVersionGroups", "PluginGroups",
                        new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
                break;
            // The binary id is itself the PLUGIN_GROUP_ID, so CLS_ID is read directly.
            case 100:
                sq.addJoin(new Join("Binaries", "PluginGroups",
                        new String[]{"BINARY_ID"}, new String[]{"PLUGIN_GROUP_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
                break;
            // The binary id is a PLUGIN_VERSION_GROUP_ID, so one hop to the parent plugin group
            // reaches CLS_ID.
            case 101:
                sq.addJoin(new Join("Binaries", "PluginVersionGroups",
                        new String[]{"BINARY_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("PluginVersionGroups", "PluginGroups",
                        new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column("PluginGroups", "CLS_ID", "id"));
                break;
            default:
                break;
        }
        // Applied in every branch so the query matches only this binary; json.get throws
        // JSONException when "binary_id" is absent.
        sq.setCriteria(new Criteria(new Column("Binaries", "BINARY_ID"), json.get("binary_id"), QueryConstants.EQUAL));
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            // Only the first row is read; a NULL column becomes the text "null" through
            // String.valueOf.
            if (ds.next()) {
                id = String.valueOf(ds.getValue("id"));
            }
        } catch (Exception ex) {
            // Logged and swallowed, so the caller cannot tell a failed query from a binary with no
            // match.
            logger.log(Level.SEVERE, null, ex);
        } finally {
            // The dataset is closed before its connection, and each is null-checked because
            // getConnection or executeQuery may have thrown before it was set.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
        return id;
    }
}
