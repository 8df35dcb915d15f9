/* Stands in for the host's scheduler: a task handed to it runs at once, in the calling thread. */
package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import java.util.HashMap;
import java.util.Properties;

public class SchedulerAPI {
    public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps) {
        try {
            ((SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance()).executeTask(taskProps);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot run task " + taskInfo.get("taskName"), ex);
        }
    }
}
