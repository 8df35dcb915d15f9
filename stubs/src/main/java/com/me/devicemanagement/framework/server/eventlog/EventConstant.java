/* Stands in for the host: the base of the event-log id constants. */
package com.me.devicemanagement.framework.server.eventlog;

public class EventConstant {
}
