/*
 * Stand-in for the host's persistence layer: the open result of RelationalAPI.executeQuery.
 * getValue takes a column alias, a column name or "Table.COLUMN", in any case.
 */
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {
    private final Statement statement;
    private final ResultSet resultSet;

    public DataSet(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(String name) throws SQLException {
        return resultSet.getObject(index(resultSet.getMetaData(), name));
    }

    public Object getValue(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    public void close() throws SQLException {
        if (!statement.isClosed()) {
            statement.close();
        }
    }

    static int index(ResultSetMetaData md, String name) throws SQLException {
        for (int i = 1; i <= md.getColumnCount(); i++) {
            if (md.getColumnLabel(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        int dot = name.lastIndexOf('.');
        for (int i = 1; dot > 0 && i <= md.getColumnCount(); i++) {
            if (md.getColumnName(i).equalsIgnoreCase(name.substring(dot + 1)) && md.getTableName(i).equalsIgnoreCase(name.substring(0, dot))) {
                return i;
            }
        }
        for (int i = 1; i <= md.getColumnCount(); i++) {
            if (md.getColumnName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new SQLException("No column " + name + " in the result");
    }
}
