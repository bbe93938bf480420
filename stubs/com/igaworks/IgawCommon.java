/*
 * Stand-in for the IGAWorks analytics SDK's IgawCommon (an ad and attribution service, not
 * rebuilt): it logs each call under its own tag, so a run or a test can see that the app reached it.
 */
package com.igaworks;

import android.content.Context;
import android.util.Log;

public class IgawCommon {
    private static final String TAG = "IgawCommon";

    public static void startApplication(Context context) {
        Log.i(TAG, "startApplication " + context.getPackageName());
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }
}
