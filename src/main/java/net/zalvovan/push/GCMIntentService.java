package net.zalvovan.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import net.zalvovan.Log;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

/**
 * The SDK's push service. A push that arrives while the game is in front is an in-game push, left
 * to the game; any other is shown as a notification (push_icon, the app's name, the push's alert)
 * that opens the game.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = GCMIntentService.class.getName();

    @Override
    protected void onMessage(Context context, Intent intent) {
        // A push that arrives while the game's window has focus makes no notification.
        if (isInGamePush(intent))
            return;
        // Tapping the notification opens the app's launch activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // push_icon is looked up by name as a drawable of the app. getResourceId gives 0 when it
        // is absent.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(Utils.getResourceId(context, "drawable", "push_icon"))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("alert"))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same tag and id 0 are used every time, so a new push replaces the previous
        // notification instead of stacking.
        manager.notify(TAG, 0, notification);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "registered: " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "unregistered: " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "registration failed: " + errorId);
    }

    /** Whether the game's activity is in front, so the game itself shows the push. */
    protected boolean isInGamePush(Intent intent) {
        // When the session has no activity, this is false, so the push becomes a notification.
        Activity activity = SessionImpl.getInstance().getActivity();
        return activity != null && activity.hasWindowFocus();
    }
}
