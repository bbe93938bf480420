package net.zalvovan.util;

import android.content.Context;

import net.zalvovan.Channel;

/**
 * Resource lookups by name, and checks for the channel SDKs.
 */
public class Utils {
    /** The id of the app's resource of the given type and name, or 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        // Looks the name up in this app's own package. A missing resource gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    /** Whether the channel's SDK classes are in the app. */
    public static boolean checkSDK(Channel channel) {
        String className = null;
        switch (channel) {
            // GooglePlus is probed through its Plus class.
            case GooglePlus:
                className = "com.google.android.gms.plus.Plus";
                break;
        }
        try {
            // Loading the class by name shows whether that SDK is bundled, without linking against
            // it.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
