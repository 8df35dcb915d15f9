/*
 * Stands in for the host: server parameters from the SyMParameter table, installation and product
 * properties from host.properties ("installation.<key>", "product.<key>").
 */
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import stubs.HostConfig;

public class SyMUtil {
    private static final SyMUtil INSTANCE = new SyMUtil();

    public static SyMUtil getInstance() {
        return INSTANCE;
    }

    public static String getSyMParameter(String name) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?")) {
            statement.setString(1, name);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot read the server parameter " + name, ex);
        }
    }

    public static String getInstallationProperty(String key) {
        return HostConfig.get("installation." + key);
    }

    public static String getProductProperty(String key) {
        return HostConfig.get("product." + key);
    }
}
