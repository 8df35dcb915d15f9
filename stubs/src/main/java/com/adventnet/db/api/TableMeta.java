/*
 * Stand-in for the host's persistence layer: a table's columns, types, primary key and identity
 * columns, read once from JDBC DatabaseMetaData.
 */
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableMeta {
    private static final Map<String, TableMeta> CACHE = new ConcurrentHashMap<String, TableMeta>();

    public final List<String> columns = new ArrayList<String>();
    public final Map<String, Integer> types = new HashMap<String, Integer>();
    public final List<String> primaryKey = new ArrayList<String>();
    public final Set<String> identity = new HashSet<String>();

    private TableMeta() {
    }

    /** The metadata of a table (names in upper case); empty when there is no such table. */
    public static TableMeta of(String table) {
        if (table == null) {
            return new TableMeta();
        }
        String name = table.toUpperCase(Locale.ROOT);
        TableMeta meta = CACHE.get(name);
        if (meta != null) {
            return meta;
        }
        meta = new TableMeta();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            String pattern = name.replace(md.getSearchStringEscape(), md.getSearchStringEscape() + md.getSearchStringEscape())
                    .replace("_", md.getSearchStringEscape() + "_").replace("%", md.getSearchStringEscape() + "%");
            try (ResultSet rs = md.getColumns(null, c.getSchema(), pattern, null)) {
                while (rs.next()) {
                    String col = rs.getString("COLUMN_NAME");
                    meta.columns.add(col);
                    meta.types.put(col, rs.getInt("DATA_TYPE"));
                    if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
                        meta.identity.add(col);
                    }
                }
            }
            try (ResultSet rs = md.getPrimaryKeys(null, c.getSchema(), name)) {
                while (rs.next()) {
                    meta.primaryKey.add(rs.getString("COLUMN_NAME"));
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot read the metadata of " + table, ex);
        }
        if (!meta.columns.isEmpty()) {
            CACHE.put(name, meta);
        }
        return meta;
    }
}
