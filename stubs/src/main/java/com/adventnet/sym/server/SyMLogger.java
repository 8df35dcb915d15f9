/* Stands in for the host's logging helper: writes through java.util.logging. */
package com.adventnet.sym.server;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMLogger {
    public static void info(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }

    public static void error(Logger logger, String sourceClass, String sourceMethod, String message, Throwable thrown) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, thrown);
    }
}
