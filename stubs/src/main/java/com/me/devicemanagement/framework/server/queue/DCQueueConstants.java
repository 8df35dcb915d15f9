/* Stands in for the host: the base of the queue name constants. */
package com.me.devicemanagement.framework.server.queue;

public interface DCQueueConstants {
}
