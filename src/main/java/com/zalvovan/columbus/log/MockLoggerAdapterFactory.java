/*
 * Each create() call returns a new MockLoggerAdapter.
 */
package com.zalvovan.columbus.log;

public class MockLoggerAdapterFactory extends LoggerFactory {
    @Override
    protected Logger createLogger() {
        return new MockLoggerAdapter();
    }
}
