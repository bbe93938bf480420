package net.zalvovan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.zalvovan.Log;

/**
 * Helpers for the SDK's dialogs.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Runs the game whose package name is gameCode when it is installed, with the given intent
     * flags and extras; else opens gameUrl, where the game can be installed.
     */
    public static void showRunorInstallGame(Activity activity, String gameUrl, String gameCode, int flags, Bundle extras) {
        // gameCode is looked up as a package name. Null means it is not installed or has no launch
        // activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(gameCode);
        if (intent != null) {
            // Flags and extras apply only when launching the installed game, never to the gameUrl
            // view.
            intent.addFlags(flags);
            if (extras != null)
                intent.putExtras(extras);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "showRunorInstallGame : " + e);
        }
    }
}
