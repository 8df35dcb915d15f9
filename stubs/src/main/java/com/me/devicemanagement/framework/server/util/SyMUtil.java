/* Stands in for the host: the persistence bean, and last-updated times kept in the LastUpdatedTime table. */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Persistence;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SyMUtil {
    public static Persistence getPersistence() {
        return Persistence.getInstance();
    }

    public static long getLastUpdatedTime(String name) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT UPDATED_TIME FROM LastUpdatedTime WHERE UPDATE_NAME = ?")) {
            statement.setString(1, name);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getLong(1) : -1L;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot read the time of " + name, ex);
        }
    }

    public static void updateLastUpdatedTime(Long time, String name) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("MERGE INTO LastUpdatedTime (UPDATE_NAME, UPDATED_TIME) KEY(UPDATE_NAME) VALUES (?, ?)")) {
            statement.setString(1, name);
            statement.setLong(2, time);
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot store the time of " + name, ex);
        }
    }
}
