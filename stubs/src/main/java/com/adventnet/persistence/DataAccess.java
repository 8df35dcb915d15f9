/*
 * Stand-in for the host's persistence layer: reads DataObjects with SelectQuery (each joined
 * result row split into one row per table and primary key), writes their changes, deletes rows.
 */
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMeta;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Sql;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.internal.UniqueValueHolder;

public final class DataAccess {
    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        Map<String, String> names = new HashMap<String, String>();
        names.put(DataObject.key(query.getBaseTable().getTableName()), query.getBaseTable().getTableName());
        for (Join join : query.getJoins()) {
            Table t = join.getReferencedTable();
            if (!(t instanceof DerivedTable)) {
                names.put(DataObject.key(t.getTableName()), t.getTableName());
            }
        }
        DataObject dataObject = constructDataObject();
        List<Object> params = new ArrayList<Object>();
        String sql = Sql.select(query, params);
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            Sql.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                Set<String> seen = new HashSet<String>();
                while (rs.next()) {
                    Map<String, Map<String, Object>> split = new LinkedHashMap<String, Map<String, Object>>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String table = names.get(md.getTableName(i));
                        if (table != null) {
                            split.computeIfAbsent(table, k -> new LinkedHashMap<String, Object>()).put(md.getColumnName(i), rs.getObject(i));
                        }
                    }
                    for (Map.Entry<String, Map<String, Object>> e : split.entrySet()) {
                        Map<String, Object> key = where(e.getKey(), e.getValue());
                        if (key.values().stream().allMatch(v -> v == null) || !seen.add(e.getKey() + key)) {
                            continue;
                        }
                        dataObject.put(new Row(e.getKey(), e.getValue()));
                    }
                }
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Query failed: " + sql, ex);
        }
        return dataObject;
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return update(dataObject);
    }

    /** Writes the object's changes in one transaction: deleted rows, then added rows, then changed rows. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        List<Row> all = new ArrayList<Row>();
        for (List<Row> rows : dataObject.tables.values()) {
            all.addAll(rows);
        }
        List<UniqueValueHolder> keys = new ArrayList<UniqueValueHolder>();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            try {
                for (Row row : dataObject.deleted) {
                    delete(c, row);
                }
                insertAll(c, all, keys);
                for (Row row : all) {
                    if (row.original != null && !row.changed.isEmpty()) {
                        StringBuilder set = new StringBuilder();
                        List<Object> params = new ArrayList<Object>();
                        for (String col : row.changed) {
                            set.append(set.length() > 0 ? ", " : "").append(col).append(" = ?");
                            params.add(Sql.unwrap(row.values.get(col)));
                        }
                        execute(c, "UPDATE " + row.getTableName() + " SET " + set + " WHERE ", where(row.getTableName(), row.original), params);
                    }
                }
                c.commit();
            } catch (SQLException | RuntimeException ex) {
                c.rollback();
                keys.forEach(holder -> holder.setValue(null));
                throw ex;
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Update failed: " + ex.getMessage(), ex);
        }
        for (Row row : all) {
            row.values.replaceAll((k, v) -> Sql.unwrap(v));
            row.original = new HashMap<String, Object>(row.values);
            row.changed.clear();
        }
        dataObject.deleted.clear();
        return dataObject;
    }

    /**
     * Inserts the new rows, each once the generated keys it refers to are known; a key holder in a
     * row's generated-key column is generated for that row.
     */
    private static void insertAll(Connection c, List<Row> all, List<UniqueValueHolder> assignedKeys) throws SQLException {
        List<Row> pending = new ArrayList<Row>();
        for (Row row : all) {
            if (row.original == null) {
                pending.add(row);
            }
        }
        while (!pending.isEmpty()) {
            Row next = null;
            for (Row row : pending) {
                boolean ready = true;
                for (Map.Entry<String, Object> e : row.values.entrySet()) {
                    ready &= !(Sql.unwrap(e.getValue()) instanceof UniqueValueHolder) || TableMeta.of(row.getTableName()).identity.contains(e.getKey());
                }
                if (ready) {
                    next = row;
                    break;
                }
            }
            if (next == null) {
                throw new SQLException("Rows refer to generated keys of rows not added: " + pending);
            }
            pending.remove(next);
            insert(c, next, assignedKeys);
        }
    }

    private static void insert(Connection c, Row row, List<UniqueValueHolder> assignedKeys) throws SQLException {
        List<String> cols = new ArrayList<String>();
        List<Object> params = new ArrayList<Object>();
        List<String> generated = new ArrayList<String>();
        for (Map.Entry<String, Object> e : row.values.entrySet()) {
            Object v = Sql.unwrap(e.getValue());
            if (v == null && TableMeta.of(row.getTableName()).identity.contains(e.getKey())) {
                e.setValue(v = new UniqueValueHolder());
            }
            if (v instanceof UniqueValueHolder) {
                generated.add(e.getKey());
            } else if (v != null) {
                cols.add(e.getKey());
                params.add(v);
            }
        }
        String sql = "INSERT INTO " + row.getTableName() + " (" + String.join(", ", cols) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
        if (cols.isEmpty()) {
            sql = "INSERT INTO " + row.getTableName() + " DEFAULT VALUES";
        }
        try (PreparedStatement ps = generated.isEmpty() ? c.prepareStatement(sql) : c.prepareStatement(sql, generated.toArray(new String[0]))) {
            Sql.bind(ps, params);
            ps.executeUpdate();
            if (!generated.isEmpty()) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    for (int i = 0; i < generated.size(); i++) {
                        UniqueValueHolder holder = (UniqueValueHolder) row.values.get(generated.get(i));
                        holder.setValue(keys.getObject(i + 1));
                        assignedKeys.add(holder);
                    }
                }
            }
        }
    }

    /** The values that identify a row: its primary key, or every stored value of a table without one. */
    private static Map<String, Object> where(String table, Map<String, Object> values) {
        List<String> pk = TableMeta.of(table).primaryKey;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String col : pk.isEmpty() || !values.keySet().containsAll(pk) ? values.keySet() : pk) {
            out.put(col, Sql.unwrap(values.get(col)));
        }
        return out;
    }

    private static int execute(Connection c, String sql, Map<String, Object> where, List<Object> params) throws SQLException {
        StringBuilder sb = new StringBuilder(sql);
        String and = "";
        for (Map.Entry<String, Object> e : where.entrySet()) {
            sb.append(and).append(e.getKey()).append(e.getValue() == null ? " IS NULL" : " = ?");
            if (e.getValue() != null) {
                params.add(e.getValue());
            }
            and = " AND ";
        }
        if (where.isEmpty()) {
            sb.append("1 = 0");
        }
        try (PreparedStatement ps = c.prepareStatement(sb.toString())) {
            Sql.bind(ps, params);
            return ps.executeUpdate();
        }
    }

    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<Object>();
        String sql = "DELETE FROM " + tableName + (criteria == null ? "" : " WHERE " + Sql.criteria(criteria, params));
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            Sql.bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException ex) {
            throw new DataAccessException("Delete failed: " + sql, ex);
        }
    }

    /** Deletes from the table of the criteria's column. */
    public static int delete(Criteria criteria) throws DataAccessException {
        return delete(criteria.getColumn().getTableAlias(), criteria);
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return delete(query.getTableName(), query.getCriteria());
    }

    /** Deletes the stored row the given row stands for (by its primary key, else by its values). */
    public static int delete(Row row) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            return delete(c, row);
        } catch (SQLException ex) {
            throw new DataAccessException("Delete failed: " + ex.getMessage(), ex);
        }
    }

    private static int delete(Connection c, Row row) throws SQLException {
        Map<String, Object> values = row.original != null ? row.original : row.values;
        return execute(c, "DELETE FROM " + row.getTableName() + " WHERE ", where(row.getTableName(), values), new ArrayList<Object>());
    }
}
