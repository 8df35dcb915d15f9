/*
 * Stand-in for the host's persistence layer: rows per table in memory, with the changes
 * (added, updated, deleted rows) that DataAccess.add/update write to the database.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.adventnet.db.api.TableMeta;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Sql;
import com.adventnet.persistence.internal.UniqueValueHolder;

public class DataObject {
    final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
    final List<Row> deleted = new ArrayList<Row>();

    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsTable(String tableName) {
        List<Row> rows = tables.get(key(tableName));
        return rows != null && !rows.isEmpty();
    }

    public Iterator getRows(String tableName) throws DataAccessException {
        return getRows(tableName, null);
    }

    public Iterator getRows(String tableName, Criteria criteria) throws DataAccessException {
        return find(tableName, criteria).iterator();
    }

    public Row getRow(String tableName) throws DataAccessException {
        return getRow(tableName, null);
    }

    public Row getRow(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> rows = find(tableName, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getFirstRow(String tableName) throws DataAccessException {
        return getRow(tableName, null);
    }

    public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
        return getValue(tableName, columnName, null);
    }

    public Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    /** Adds the row to be inserted. */
    public void addRow(Row row) throws DataAccessException {
        row.original = null;
        put(row);
    }

    /** Marks the row to be updated; a row not held here replaces the held row of the same key, or is updated by its key. */
    public void updateRow(Row row) throws DataAccessException {
        if (rows(row.getTableName()).contains(row)) {
            return;
        }
        Row held = sameKey(row);
        if (held != null) {
            for (Map.Entry<String, Object> e : row.values.entrySet()) {
                held.set(e.getKey(), e.getValue());
            }
            return;
        }
        if (row.original == null) {
            row.original = new LinkedHashMap<String, Object>(row.values);
            row.changed.addAll(row.values.keySet());
        }
        put(row);
    }

    public void deleteRows(String tableName, Criteria criteria) throws DataAccessException {
        for (Row row : find(tableName, criteria)) {
            rows(tableName).remove(row);
            if (row.original != null) {
                deleted.add(row);
            }
        }
    }

    /** Adds the other object's rows and changes; a stored row already held here is kept once. */
    public void merge(DataObject other) throws DataAccessException {
        for (List<Row> rows : other.tables.values()) {
            for (Row row : rows) {
                if (!rows(row.getTableName()).contains(row) && (row.original == null || sameKey(row) == null)) {
                    put(row);
                }
            }
        }
        deleted.addAll(other.deleted);
    }

    void put(Row row) {
        tables.computeIfAbsent(key(row.getTableName()), k -> new ArrayList<Row>()).add(row);
    }

    List<Row> rows(String tableName) {
        List<Row> rows = tables.get(key(tableName));
        return rows == null ? new ArrayList<Row>() : rows;
    }

    private List<Row> find(String tableName, Criteria criteria) {
        List<Row> out = new ArrayList<Row>();
        for (Row row : rows(tableName)) {
            if (criteria == null || criteria.matches(c -> row.get(c.getColumnName()))) {
                out.add(row);
            }
        }
        return out;
    }

    private Row sameKey(Row row) {
        List<String> pk = TableMeta.of(row.getTableName()).primaryKey;
        boolean byKey = !pk.isEmpty();
        if (!byKey) {
            pk = new ArrayList<String>(row.values.keySet());
        }
        for (Row held : rows(row.getTableName())) {
            boolean same = held != row;
            for (String col : pk) {
                Object a = Sql.unwrap(held.get(col));
                Object b = Sql.unwrap(row.get(col));
                same &= a == null || b == null ? !byKey && a == b
                        : !(a instanceof UniqueValueHolder) && a.toString().equals(b.toString());
            }
            if (same) {
                return held;
            }
        }
        return null;
    }

    static String key(String tableName) {
        return tableName.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return "DataObject" + tables + (deleted.isEmpty() ? "" : " deleted " + deleted);
    }
}
