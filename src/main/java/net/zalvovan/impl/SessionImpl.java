package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zalvovan.Channel;

/**
 * The SDK's session: the game's activity, the signed-in channels, the device key and the values
 * the app's settings (manifest meta-data) give: server URLs under their own names, and
 * net.zalvovan.playerId, .gameToken, .defaultLocale, .region and .gcmSenderId.
 */
public class SessionImpl {
    static final String PREFERENCES = "net.zalvovan.session";
    private static final String DEVICE_KEY = "deviceKey";

    private static final SessionImpl instance = new SessionImpl();

    /**
     * Threads are made as needed and reused while idle; this class never shuts the pool down.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private Activity activity = null;

    public static SessionImpl getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Executor getThreadPool() {
        return threadPool;
    }

    public String getChannelID(Channel channel) {
        // Without an activity there are no preferences to read, so every channel reads as having
        // no id.
        return activity == null ? null : SessionDataManager.getChannelID(activity, channel);
    }

    public String getUrl(String key) {
        return getSetting(key);
    }

    public String getPlayerID() {
        return getSetting("net.zalvovan.playerId");
    }

    public String getGameToken() {
        return getSetting("net.zalvovan.gameToken");
    }

    public String getDefaultLocale() {
        return getSetting("net.zalvovan.defaultLocale");
    }

    public String getRegion() {
        return getSetting("net.zalvovan.region");
    }

    /** The sender id that push registration asks GCM for. */
    public String getPushSenderId() {
        return getSetting("net.zalvovan.gcmSenderId");
    }

    /** Made on the first call and kept in the app's preferences. */
    public synchronized String getDeviceKey() {
        // Without an activity there is nowhere to keep the key, so null is returned and no key is
        // made.
        if (activity == null)
            return null;
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceKey = preferences.getString(DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            // Being synchronized, with a synchronous commit, keeps two first calls from storing
            // two different keys.
            preferences.edit().putString(DEVICE_KEY, deviceKey).commit();
        }
        return deviceKey;
    }

    /** A setting from the app's manifest meta-data, or null when it is not set. */
    String getSetting(String name) {
        if (activity == null)
            return null;
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // Meta-data may be parsed as an int, boolean or float; String.valueOf turns each into
            // text, e.g. true into "true".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found is treated as the setting being unset.
            return null;
        }
    }
}
