/*
 * Checks that notifying 150 devices at once sends only 100 right away, counted as
 * NotificationServerLog rows. The scheduled task then sends the remaining 50 on its first run and
 * nothing on a second.
 */
package com.me.bmp.server.agent.notificationserver;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class NotificationScheduleHandlerTest {

    private static long sent() throws Exception {
        // The cast expects the database to return COUNT(*) as a Long.
        return (Long) sql("SELECT COUNT(*) FROM NotificationServerLog");
    }

    @Test
    public void notificationsOverTheLimitWaitForTheScheduledRun() throws Exception {
        List<Long> devices = new ArrayList<>();
        for (long id = 1; id <= 150; id++) {
            devices.add(id);
        }
        Properties notification = new Properties();
        notification.put("resource_id", devices);
        notification.put("command", "profileforresource");
        NotificationHandler.getInstance().sendNotification(notification);
        assertEquals(100, sent());

        new NotificationScheduleHandler().executeTask(new Properties());
        assertEquals(150, sent());
        new NotificationScheduleHandler().executeTask(new Properties());
        assertEquals(150, sent());
    }
}
