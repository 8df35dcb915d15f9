/* Stands in for the host's persistence layer: a JDBC result read for a user-defined data type. */
package com.adventnet.db.adapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetAdapter {
    private final ResultSet rs;

    public ResultSetAdapter(ResultSet rs) {
        this.rs = rs;
    }

    public String getString(int columnIndex, int sqlType) throws SQLException {
        return rs.getString(columnIndex);
    }

    public String getString(String columnAlias, int sqlType) throws SQLException {
        return rs.getString(columnAlias);
    }
}
