/*
 * The public create() delegates to the subclass's createLogger() for the concrete Logger.
 */
package com.zalvovan.columbus.log;

public abstract class LoggerFactory {

    public Logger create() {
        return createLogger();
    }

    protected abstract Logger createLogger();

}
