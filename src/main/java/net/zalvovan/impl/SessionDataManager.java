/*
 * Stores and reads per-channel sign-in values in the same private preferences file that
 * SessionImpl uses for the device key. Each key is the channel enum constant's name plus ".id" or
 * ".token". Both setters write through put, and getChannelID reads only the id.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.Channel;

/**
 * Keeps each channel's signed-in id and token in the app's preferences; null clears them.
 */
public class SessionDataManager {
    public static void setChannelID(Context context, Channel channel, String channelID) {
        put(context, channel.name() + ".id", channelID);
    }

    public static void setChannelToken(Context context, Channel channel, String channelToken) {
        put(context, channel.name() + ".token", channelToken);
    }

    static String getChannelID(Context context, Channel channel) {
        return context.getSharedPreferences(SessionImpl.PREFERENCES, Context.MODE_PRIVATE).getString(channel.name() + ".id", null);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SessionImpl.PREFERENCES, Context.MODE_PRIVATE).edit();
        // A null value removes the key, so a later getChannelID returns null rather than a stale
        // id.
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        editor.commit();
    }
}
