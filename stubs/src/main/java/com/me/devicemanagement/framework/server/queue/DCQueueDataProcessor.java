/* Stands in for the host: the processor a queue hands each of its items to. */
package com.me.devicemanagement.framework.server.queue;

public abstract class DCQueueDataProcessor {
    public abstract void processData(DCQueueData qData);
}
