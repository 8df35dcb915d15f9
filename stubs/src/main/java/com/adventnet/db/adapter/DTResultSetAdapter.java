/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.adapter;

import java.sql.SQLException;

public interface DTResultSetAdapter {
    Object getValue(ResultSetAdapter rs, int columnIndex, String dataType) throws SQLException;

    Object getValue(ResultSetAdapter rs, String columnAlias, String dataType) throws SQLException;
}
