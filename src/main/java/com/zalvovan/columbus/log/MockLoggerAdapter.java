/*
 * Prints each log call's ids and payload to Android's verbose log between marker lines, sending
 * nothing else.
 */
package com.zalvovan.columbus.log;

import android.util.Log;

import java.util.Map;

public class MockLoggerAdapter extends Logger {
    private static String TAG = MockLoggerAdapter.class.getName();
    public void sendLog(int logID, int detailID, Map<String, Object> logDataMap){

        Log.v(TAG, "------------- send log mock ----------------");
        Log.v(TAG, "logID: " + logID);
        Log.v(TAG, "logDetailID: " + detailID);
        // Printed through the map's toString, in HashMap iteration order.
        Log.v(TAG, "logDataMap: " + logDataMap);
        Log.v(TAG, "------------- end log mock -----------------");
    }
}
