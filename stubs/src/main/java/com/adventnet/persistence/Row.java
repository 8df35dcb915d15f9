/*
 * Stand-in for the host's persistence layer: one row of a table. Column names are matched in any
 * case. A new row holds a UniqueValueHolder in each generated key column until it is inserted.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.adventnet.db.api.TableMeta;
import com.adventnet.persistence.internal.UniqueValueHolder;

public class Row implements Cloneable {
    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /** the values as read from the database; null while the row is not inserted */
    Map<String, Object> original;
    final Set<String> changed = new HashSet<String>();

    public Row(String tableName) {
        this.tableName = tableName;
        for (String col : TableMeta.of(tableName).identity) {
            values.put(col, new UniqueValueHolder());
        }
    }

    Row(String tableName, Map<String, Object> stored) {
        this.tableName = tableName;
        values.putAll(stored);
        original = new HashMap<String, Object>(stored);
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(key(columnName));
    }

    public void set(String columnName, Object value) {
        values.put(key(columnName), value);
        if (original != null) {
            changed.add(key(columnName));
        }
    }

    /** The table's column names. */
    public List getColumns() {
        return new ArrayList<String>(TableMeta.of(tableName).columns);
    }

    @Override
    public Object clone() {
        Row copy = new Row(tableName, values);
        copy.original = null;
        return copy;
    }

    static String key(String columnName) {
        return columnName.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
