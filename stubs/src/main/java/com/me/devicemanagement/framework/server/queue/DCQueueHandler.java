/* Stands in for the host: the queues of this process, by name. */
package com.me.devicemanagement.framework.server.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DCQueueHandler {
    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();

    public static DCQueue getQueue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, DCQueue::new);
    }
}
