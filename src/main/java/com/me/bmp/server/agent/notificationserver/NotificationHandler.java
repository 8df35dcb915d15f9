package com.me.bmp.server.agent.notificationserver;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Tells devices to contact the server: {resource_id: a resource id or a list of them, command}.
 * The throttle sends what its limit allows at once and the rest when NotificationScheduleHandler
 * runs.
 */
public class NotificationHandler {

    private static NotificationHandler notificationHandler = null;

    /**
     * Created lazily once; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized NotificationHandler getInstance() {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler();
        }
        return notificationHandler;
    }

    public void sendNotification(Properties props) {
        Object resources = props.get("resource_id");
        // A single id is wrapped in a one-element list, so the throttle always receives a List.
        List resourceList = resources instanceof List ? (List) resources : Arrays.asList(resources);
        NotificationThrottleHandler.getInstance().addNotifications(resourceList, (String) props.get("command"));
    }
}
