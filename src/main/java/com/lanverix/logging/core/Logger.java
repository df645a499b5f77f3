package com.lanverix.logging.core;

import java.util.logging.Level;

/**
 * Logger of the product, handing on to java.util.logging: debug is logged as FINE, warn as
 * WARNING and error as SEVERE.
 * 
 *         <pre>
 * Usage: 
 *     Logger.getLogger(ForensicMonitor.class).debug("Removing forensic.");
 * </pre>
 */
public final class Logger {

    private java.util.logging.Logger logger = null;

    private Logger(Class cls) {
        logger = java.util.logging.Logger.getLogger(cls.getName());
    }

    public static final Logger getLogger(Class cls) {
        // Each call returns a new wrapper. Level and handlers belong to the java.util.logging
        // logger of the class name, which all wrappers of that class share.
        return new Logger(cls);
    }

    public final void debug(String message) {
        logger.fine(message);
    }

    public final void warn(String message) {
        logger.warning(message);
    }

    public final void error(String message) {
        logger.severe(message);
    }

    public final void error(String message, Throwable throwable) {
        // The throwable goes into the log record, so handlers can print its stack trace.
        logger.log(Level.SEVERE, message, throwable);
    }

}
