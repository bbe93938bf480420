/*
 * Receiver contract: takes a log id, a detail id and a key-value payload.
 */
package com.zalvovan.columbus.log;

import java.util.Map;

public abstract class Logger {
    public abstract void sendLog(int logId, int logDetailId, Map<String, Object> logDataMap);
}
