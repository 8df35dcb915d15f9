/* Stand-in for the host's persistence layer: a query result read into memory, no connection kept open. */
package com.adventnet.ds.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
        List<Object> params = new ArrayList<Object>();
        String sql = Sql.select(query, params);
        try (Connection c = RelationalAPI.getInstance().getConnection();
                java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            Sql.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    wrapper.names.add(new String[] {md.getColumnLabel(i), md.getTableName(i), md.getColumnName(i)});
                }
                while (rs.next()) {
                    Object[] row = new Object[md.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    wrapper.rows.add(row);
                }
            }
        }
        return wrapper;
    }

    public boolean next() {
        return ++current < rows.size();
    }

    public Object getValue(String name) {
        int found = -1;
        int dot = name.lastIndexOf('.');
        for (int pass = 0; pass < 3 && found < 0; pass++) {
            for (int i = 0; i < names.size() && found < 0; i++) {
                String[] n = names.get(i);
                boolean hit = pass == 0 ? n[0].equalsIgnoreCase(name)
                        : pass == 1 ? dot > 0 && n[2].equalsIgnoreCase(name.substring(dot + 1)) && n[1].equalsIgnoreCase(name.substring(0, dot))
                        : n[2].equalsIgnoreCase(name);
                found = hit ? i : -1;
            }
        }
        if (found < 0) {
            throw new IllegalArgumentException("No column " + name + " in the result");
        }
        return rows.get(current)[found];
    }
}
