/*
 * Each create() call returns a new adapter that nests the payload under I_LogDes before queuing
 * it.
 */
package com.zalvovan.columbus.log;

/**
 * Supplies ZalvovanLoggerAdapter instances.
 */
public class ZalvovanLoggerAdapterFactory extends LoggerFactory {
    @Override
    protected Logger createLogger() {
        return new ZalvovanLoggerAdapter();
    }
}
