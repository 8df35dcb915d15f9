/* Stands in for the host: one item of a queue. */
package com.me.devicemanagement.framework.server.queue;

public class DCQueueData {
    public long postTime;
    public Object queueData;
    public int queueDataType;
    public String fileName;
}
