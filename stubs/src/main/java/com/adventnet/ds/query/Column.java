/*
 * Stand-in for the host's persistence layer: a column of a query, or an expression over columns
 * (DISTINCT, COUNT, a function, see also CaseExpression and DerivedColumn), with an optional alias.
 */
package com.adventnet.ds.query;

import java.sql.Types;
import java.util.Arrays;
import java.util.Objects;

import com.adventnet.db.api.TableMeta;

public class Column {
    private final String tableAlias;
    private final String columnName;
    private String columnAlias;
    private Integer type;
    final String function;
    final Object[] args;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName, columnAlias, null, null);
    }

    Column(String tableAlias, String columnName, String columnAlias, String function, Object[] args) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
        this.function = function;
        this.args = args;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    public static Column createFunction(String functionName, Object[] args) {
        return new Column(null, functionName, null, functionName, args);
    }

    public Column distinct() {
        return new Column(tableAlias, columnName, null, "DISTINCT", new Object[] {this});
    }

    public Column count() {
        return new Column(tableAlias, columnName, null, "COUNT", new Object[] {this});
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The java.sql.Types of the column, read from the table's metadata unless set. */
    public int getType() {
        if (type == null) {
            Integer t = function == null ? TableMeta.of(tableAlias).types.get(upper(columnName)) : null;
            type = t == null ? Types.OTHER : t;
        }
        return type;
    }

    public String getDataType() {
        int t = getType();
        return t == Types.VARCHAR || t == Types.CHAR ? "CHAR" : java.sql.JDBCType.valueOf(t).getName();
    }

    static String upper(String s) {
        return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Column) || o.getClass() != getClass()) {
            return false;
        }
        Column c = (Column) o;
        return Objects.equals(upper(tableAlias), upper(c.tableAlias)) && Objects.equals(upper(columnName), upper(c.columnName))
                && Objects.equals(columnAlias, c.columnAlias) && Objects.equals(function, c.function)
                && Arrays.deepEquals(args, c.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(upper(tableAlias), upper(columnName), function);
    }

    @Override
    public String toString() {
        return Sql.column(this, null);
    }
}
