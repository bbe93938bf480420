/*
 * Holds at most one pending transaction per application id, as a JSON string with an absolute
 * expiry time. saveTransaction overwrites any earlier entry. isTransactions and getTransactions
 * both go through read, which drops entries that have expired or cannot be parsed, so even a check
 * can remove data.
 */
package net.zalvovan.m.billing.neptune.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one pending transaction per application id, until it is taken or expires, as JSON
 * {tid, pid, data, expire} in SharedPreferences.
 */
public class DataManager {
    private final static String PREFERENCES = "net.zalvovan.m.billing.neptune.transactions";

    public static void saveTransaction(Context context, String applicationId, long tid, String pid, String data, int expireMinute) {
        JSONObject entry = new JSONObject();

        try {
            entry.put("tid", tid);
            entry.put("pid", pid);
            entry.put("data", data);
            // The 60000L literal makes the product a long: 40000 minutes is 2,400,000,000 ms, past
            // int's limit. 30 minutes gives now + 1,800,000.
            entry.put("expire", System.currentTimeMillis() + expireMinute * 60000L);
        } catch(JSONException e) {
            return ;
        }

        preferences(context).edit().putString(applicationId, entry.toString()).apply();
    }

    public static boolean isTransactions(Context context, String applicationId) {
        return read(context, applicationId) != null;
    }

    /** The pending transaction, or null; it is removed either way. */
    public static String getTransactions(Context context, String applicationId) {
        String entry = read(context, applicationId);
        // Removed even when read returned null, so a transaction is handed out at most once.
        preferences(context).edit().remove(applicationId).apply();
        return entry;
    }

    private static String read(Context context, String applicationId) {
        String entry = preferences(context).getString(applicationId, null);

        try {
            // The expiry must be strictly later than now; a missing "expire" throws and falls
            // through to removal.
            if(entry != null && new JSONObject(entry).getLong("expire") > System.currentTimeMillis()) {
                return entry;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        preferences(context).edit().remove(applicationId).apply();
        return null;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
