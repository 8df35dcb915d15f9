/*
 * Scheduler callback that passes each run's properties to the shared NotificationThrottleHandler
 * instance to handle notifications.
 */
package com.me.bmp.server.agent.notificationserver;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;

public class NotificationScheduleHandler implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties props) {
        NotificationThrottleHandler.getInstance().handleNotifications(props);
    }
}
