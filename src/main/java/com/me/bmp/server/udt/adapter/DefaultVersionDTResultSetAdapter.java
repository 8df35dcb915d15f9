/*
 * Reads values of this data type back as strings through the result-set adapter with Types.CHAR,
 * whether the column is addressed by index or by alias; the dataType argument is ignored.
 */
package com.me.bmp.server.udt.adapter;

import com.adventnet.db.adapter.DTResultSetAdapter;
import com.adventnet.db.adapter.ResultSetAdapter;

import java.sql.SQLException;
import java.sql.Types;

public class DefaultVersionDTResultSetAdapter implements DTResultSetAdapter
{

    @Override
    public Object getValue(ResultSetAdapter rs, int columnIndex, String dataType) throws SQLException
    {
        return rs.getString(columnIndex, Types.CHAR);
    }

    @Override
    public Object getValue(ResultSetAdapter rs, String columnAlias, String dataType) throws SQLException
    {
        return rs.getString(columnAlias, Types.CHAR);
    }
}
