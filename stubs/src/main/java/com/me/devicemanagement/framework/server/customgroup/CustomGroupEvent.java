/* Stands in for the host: a custom group change handed to CustomGroupListener. */
package com.me.devicemanagement.framework.server.customgroup;

import java.util.Properties;

public class CustomGroupEvent {
    public Long customerID;
    public Long customGroupID;
    public Properties cgProperties;
}
