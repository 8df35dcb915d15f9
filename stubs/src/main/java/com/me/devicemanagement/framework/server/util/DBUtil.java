/* Stand-in for the host's DBUtil: small reads through the persistence stand-in. */
package com.me.devicemanagement.framework.server.util;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public final class DBUtil {
    private DBUtil() {
    }

    /** The number the query's first select column (a count) gives, 0 without a row. */
    public static int getRecordCount(SelectQuery query) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(query, c);
            try {
                return ds.next() && ds.getValue(1) != null ? ((Number) ds.getValue(1)).intValue() : 0;
            } finally {
                ds.close();
            }
        }
    }

    /** The column value of the first row of the table whose criteriaColumn equals the value; null if none. */
    public static Object getValueFromDB(String tableName, String criteriaColumn, Object value, String returnColumn) throws Exception {
        Row row = getRowFromDB(tableName, criteriaColumn, value);
        return row == null ? null : row.get(returnColumn);
    }

    public static Row getRowFromDB(String tableName, String criteriaColumn, Object value) throws Exception {
        Iterator rows = getRowsFromDB(tableName, criteriaColumn, value);
        return rows.hasNext() ? (Row) rows.next() : null;
    }

    public static Iterator getRowsFromDB(String tableName, String criteriaColumn, Object value) throws DataAccessException {
        return DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, criteriaColumn), value, QueryConstants.EQUAL)).getRows(tableName);
    }

    /** The values of the column in the rows the iterator gives. */
    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }
}
