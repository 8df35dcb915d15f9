/*
 * Stand-in for the host's persistence layer: the open result of RelationalAPI.executeQuery.
 * getValue takes a column alias, a column name or "Table.COLUMN", in any case.
 */
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final Statement statement;
    private final ResultSet resultSet;
    /** each result column's label, table name and column name */
    final List<String[]> names = new ArrayList<String[]>();

    public DataSet(Statement statement, ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        ResultSetMetaData md = resultSet.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            names.add(new String[] {md.getColumnLabel(i), md.getTableName(i), md.getColumnName(i)});
        }
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(String name) throws SQLException {
        int index = index(names, name);
        if (index < 0) {
            throw new SQLException("No column " + name + " in the result");
        }
        return resultSet.getObject(index + 1);
    }

    public Object getValue(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    public void close() throws SQLException {
        if (!statement.isClosed()) {
            statement.close();
        }
    }

    /** The 0-based position of the column the name means: by alias, else as "Table.COLUMN", else by column name; -1 if none. */
    static int index(List<String[]> names, String name) {
        int dot = name.lastIndexOf('.');
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < names.size(); i++) {
                String[] n = names.get(i);
                boolean hit = pass == 0 ? n[0].equalsIgnoreCase(name)
                        : pass == 1 ? dot > 0 && n[2].equalsIgnoreCase(name.substring(dot + 1)) && n[1].equalsIgnoreCase(name.substring(0, dot))
                        : n[2].equalsIgnoreCase(name);
                if (hit) {
                    return i;
                }
            }
        }
        return -1;
    }
}
