package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored crash reports under files/nmscrash: "/dump_current" holds the reports waiting to be sent,
 * "/dump_last" the last crash (lastCrash.stacktrace) and the native crash text (native.stacktrace).
 * A report is a map of strings kept as a JSON object.
 */
class CrashFileStore {
    private static final String BASE_DIR = "/nmscrash";

    static void init(Context context) {
        // Both folders are made at start; mkdirs does nothing when they already exist.
        dir(context, "/dump_current").mkdirs();
        dir(context, "/dump_last").mkdirs();
    }

    /** The file names in the folder; empty when there are none. */
    static String[] listFiles(Context context, String dirName) {
        String[] names = dir(context, dirName).list();
        // File.list gives null when the folder is missing or can't be read.
        return (names == null) ? new String[0] : names;
    }

    /** The stored report, or null when the file can't be read as one. */
    static Map readFile(Context context, String dirName, String fileName) {
        try {
            // An unreadable file reads as "", which JSONObject rejects, so it also ends as null.
            return toMap(new JSONObject(CrashFileUtils.readFile(new File(dir(context, dirName), fileName))));
        } catch (JSONException e) {
            return null;
        }
    }

    static void writeFile(Context context, Map data, String dirName, String fileName) throws IOException {
        File dir = dir(context, dirName);
        // The folder is made again in case it was removed after init.
        dir.mkdirs();
        CrashFileUtils.copy(new ByteArrayInputStream(new JSONObject(data).toString().getBytes("UTF-8")),
                new FileOutputStream(new File(dir, fileName)));
    }

    static void deleteFile(Context context, String dirName, String fileName) {
        new File(dir(context, dirName), fileName).delete();
    }

    /** A new pending report's name: the time in milliseconds, so names sort by time. */
    static String createFileName() {
        // Two names made in the same millisecond are equal, and the later write replaces the
        // earlier file.
        return String.valueOf(System.currentTimeMillis()) + ".stacktrace";
    }

    /** The JSON object's values as strings by key. */
    static Map toMap(JSONObject json) throws JSONException {
        Map map = new HashMap();
        for (Iterator keys = json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            // getString turns numbers and booleans into their text, so every value comes back as a
            // string.
            map.put(key, json.getString(key));
        }
        return map;
    }

    private static File dir(Context context, String dirName) {
        // dirName must start with "/": "/dump_current" gives files/nmscrash/dump_current.
        return new File(context.getFilesDir(), BASE_DIR + dirName);
    }
}
