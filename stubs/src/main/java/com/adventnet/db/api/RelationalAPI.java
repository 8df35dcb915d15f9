/*
 * Stand-in for the host's relational API over embedded H2. The first connection creates the
 * tables from schema.sql and loads the reference rows of data.sql.
 */
package com.adventnet.db.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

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
