/* Stand-in for the host's persistence layer: a query result read into memory, no connection kept open. */
package com.adventnet.ds.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;

public class DMDataSetWrapper {
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private final List<String[]> names = new ArrayList<String[]>();
    private int current = -1;

    public static DMDataSetWrapper executeQuery(SelectQuery query) throws QueryConstructionException, SQLException {
        DMDataSetWrapper wrapper = new DMDataSetWrapper();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = RelationalAPI.getInstance().executeQuery(query, c);
            try {
                wrapper.names.addAll(ds.names);
                while (ds.next()) {
                    Object[] row = new Object[wrapper.names.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = ds.getValue(i + 1);
                    }
                    wrapper.rows.add(row);
                }
            } finally {
                ds.close();
            }
        }
        return wrapper;
    }

    public boolean next() {
        return ++current < rows.size();
    }

    public Object getValue(String name) {
        int index = DataSet.index(names, name);
        if (index < 0) {
            throw new IllegalArgumentException("No column " + name + " in the result");
        }
        return rows.get(current)[index];
    }
}
