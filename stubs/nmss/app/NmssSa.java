/*
 * Stand-in for the NmssSa APK certification module (a certification service, not rebuilt). It
 * always refuses: it logs each call, certifies nothing, and getCertValue answers null.
 */
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, Object listener) {
        Log.i(TAG, "init " + activity.getPackageName());
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void setSu(String urlSSV, String urlSSD) {
        Log.i(TAG, "setSu " + urlSSV + " " + urlSSD);
    }

    public void run(String userId) {
        Log.i(TAG, "run " + userId + ": refused");
    }

    public String getCertValue(String token) {
        Log.i(TAG, "getCertValue " + token + ": refused");
        return null;
    }

    public void detectApkIntgError(boolean check, boolean report) {
        Log.i(TAG, "detectApkIntgError: refused");
    }
}
