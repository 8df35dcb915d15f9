/*
 * Queues device notifications and releases them to NotificationServer in batches.
 * NotificationHandler feeds addNotifications, which sends at once up to the quota left.
 * handleNotifications restores the quota and drains more. Both callers hold the instance lock
 * while they share the queue and the counter.
 */
package com.me.bmp.server.agent.notificationserver;

import com.me.devicemanagement.framework.server.notification.NotificationServer;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pending notifications, one per device and command, handed to the host's notification server in
 * the order they came: at most LIMIT between two runs of NotificationScheduleHandler.
 */
public class NotificationThrottleHandler {

    private static final Logger LOGGER = Logger.getLogger("BMPNotificationLogger");
    static final int LIMIT = 100;
    private static NotificationThrottleHandler throttleHandler = null;
    /**
     * Entries compare by resource id and command, so re-adding a pair that is still waiting is
     * ignored and the pair keeps its place in the order.
     */
    private final Set<Map.Entry<Object, String>> pending = new LinkedHashSet<>();
    private int sentSinceRun = 0;

    public static synchronized NotificationThrottleHandler getInstance() {
        if (throttleHandler == null) {
            throttleHandler = new NotificationThrottleHandler();
        }
        return throttleHandler;
    }

    synchronized void addNotifications(List resources, String command) {
        for (Object resourceId : resources) {
            pending.add(new AbstractMap.SimpleEntry<>(resourceId, command));
        }
        sendPending();
    }

    public synchronized void handleNotifications(Properties props) {
        sentSinceRun = 0;
        sendPending();
    }

    private void sendPending() {
        Iterator<Map.Entry<Object, String>> it = pending.iterator();
        // Example: with 250 ids added and none sent yet, 100 go out and 150 wait. The next run
        // resets the count, sends 100 more and leaves 50.
        while (it.hasNext() && sentSinceRun < LIMIT) {
            Map.Entry<Object, String> notification = it.next();
            // The entry is removed and counted before the send, so a send that throws loses that
            // notification and still uses up quota.
            it.remove();
            sentSinceRun++;
            // Resource ids must be Long values, or this cast fails.
            NotificationServer.getInstance().sendNotification((Long) notification.getKey(), notification.getValue());
        }
        if (!pending.isEmpty()) {
            LOGGER.log(Level.INFO, "{0} notifications wait for the next run", pending.size());
        }
    }
}
