package com.zalvovan.columbus.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each entry in an envelope and queues it with the Zalvovan SDK game log.
 */
public class ZalvovanLoggerAdapter extends Logger{

    @Override
    public void sendLog(int logID, int detailID, Map<String, Object> logDataMap) {

        Map<String, Object> logData;
        // A null map is replaced with an empty one, so I_LogDes is always a map.
        if(logDataMap == null){
            logData = new HashMap<>();
        }else{
            logData = logDataMap;
        }

        Map<String, Object> columbusLogMap = new HashMap<>();

        columbusLogMap.put("I_LogId", logID); // Columbus Log ID
        columbusLogMap.put("I_LogDetailId", detailID); // Log Detail ID
        // The PC sequence and the game code are constants here. The caller's own GameCode goes
        // inside I_LogDes instead.
        columbusLogMap.put("I_PCSeq","0");
        columbusLogMap.put("I_GameCode", "columbus");
        // The caller's map is nested as-is, without a copy.
        columbusLogMap.put("I_LogDes", logData);

        net.zalvovan.impl.log.LogManager logManager = net.zalvovan.impl.log.LogManager.getInstance();
        logManager.addGameLogData(columbusLogMap);
    }
}
