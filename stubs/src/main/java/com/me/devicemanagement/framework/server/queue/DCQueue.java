/*
 * Stands in for the host's queue: an item goes, in posting order, to the processor that
 * host.properties names for the queue ("queue.<name>=<class>"); with none named it is kept.
 */
package com.me.devicemanagement.framework.server.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import stubs.HostConfig;

public class DCQueue {
    private static final Logger LOGGER = Logger.getLogger("DCQueueLogger");
    private final String queueName;
    private final List<DCQueueData> unprocessed = new ArrayList<>();

    DCQueue(String queueName) {
        this.queueName = queueName;
    }

    public synchronized void addToQueue(DCQueueData queueData) throws Exception {
        String processorClass = HostConfig.get("queue." + queueName);
        if (processorClass == null) {
            LOGGER.log(Level.INFO, "No processor for queue {0}; item {1} kept", new Object[] {queueName, queueData.fileName});
            unprocessed.add(queueData);
            return;
        }
        DCQueueDataProcessor processor = (DCQueueDataProcessor) Class.forName(processorClass).getDeclaredConstructor().newInstance();
        processor.processData(queueData);
    }
}
