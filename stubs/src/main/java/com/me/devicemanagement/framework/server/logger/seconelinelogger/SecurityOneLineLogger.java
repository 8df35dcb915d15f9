/* Stands in for the host's security audit log: one line per operation, through java.util.logging. */
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityOneLineLogger {
    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    public static void log(String module, String operation, String data, Level level) {
        LOGGER.log(level, module + "|" + operation + "|" + data);
    }
}
