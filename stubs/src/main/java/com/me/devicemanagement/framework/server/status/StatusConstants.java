/* Stands in for the host: the base of the status code constants. */
package com.me.devicemanagement.framework.server.status;

public class StatusConstants {
}
