/*
 * Stand-in for the host's relational API over embedded H2. The first connection creates the
 * tables from schema.sql and loads the reference rows of data.sql. executeQuery runs a
 * SelectQuery on the caller's connection, which the caller closes.
 */
package com.adventnet.db.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Sql;

import stubs.HostConfig;

public class RelationalAPI {
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static boolean initialised;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public Connection getConnection() throws SQLException {
        Connection connection = DriverManager.getConnection(HostConfig.get("bsp.db.url"),
                HostConfig.get("bsp.db.user", "sa"), HostConfig.get("bsp.db.password", ""));
        synchronized (RelationalAPI.class) {
            if (!initialised) {
                runScript(connection, "/schema.sql");
                runScript(connection, "/data.sql");
                initialised = true;
            }
        }
        return connection;
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> params = new ArrayList<Object>();
        PreparedStatement ps = connection.prepareStatement(Sql.select(query, params));
        try {
            Sql.bind(ps, params);
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException ex) {
            ps.close();
            throw ex;
        }
    }

    private static void runScript(Connection connection, String resource) throws SQLException {
        String script;
        try (InputStream in = RelationalAPI.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException ex) {
            throw new SQLException("Cannot read " + resource, ex);
        }
        try (Statement statement = connection.createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                String trimmed = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!trimmed.isEmpty()) {
                    statement.execute(trimmed);
                }
            }
        }
    }
}
