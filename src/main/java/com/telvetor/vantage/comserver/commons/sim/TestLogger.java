package com.telvetor.vantage.comserver.commons.sim;

import org.jboss.logging.Logger;

/**
 * The test-driver output log of one category. Test output is on when the category is enabled
 * for DEBUG, and is written at DEBUG.
 */
public class TestLogger {
    private Logger log;

    private TestLogger(Logger log) {
        this.log = log;
    }

    public static TestLogger getLogger(String category) {
        return new TestLogger(Logger.getLogger(category));
    }

    public boolean isTestOutEnabled() {
        return log.isDebugEnabled();
    }

    public void testout(String message) {
        log.debug(message);
    }

    public void testout(String message, Throwable t) {
        log.debug(message, t);
    }

    public void info(String message) {
        log.info(message);
    }
}
