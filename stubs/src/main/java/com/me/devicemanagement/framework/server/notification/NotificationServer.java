/* Stands in for the host's notification server: a notification to a device is recorded in NotificationServerLog. */
package com.me.devicemanagement.framework.server.notification;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NotificationServer {
    private static final NotificationServer INSTANCE = new NotificationServer();

    public static NotificationServer getInstance() {
        return INSTANCE;
    }

    public void sendNotification(Long resourceId, String command) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("INSERT INTO NotificationServerLog (RESOURCE_ID, COMMAND, SENT_TIME) VALUES (?, ?, ?)")) {
            statement.setLong(1, resourceId);
            statement.setString(2, command);
            statement.setLong(3, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot notify " + resourceId, ex);
        }
    }
}
