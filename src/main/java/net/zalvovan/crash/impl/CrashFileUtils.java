package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers of the crash reporter: text files and library copies.
 */
class CrashFileUtils {

    /** The file's text, or "" when it can't be read. */
    static String readFile(File file) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(new FileInputStream(file), out);
            // An empty file also gives "", the same as an unreadable one.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the object's text, making the folders above the file. */
    static void writeToFile(File file, Object data) {
        try {
            file.getParentFile().mkdirs();
            // A null object is written as the text "null".
            copy(new ByteArrayInputStream(String.valueOf(data).getBytes("UTF-8")), new FileOutputStream(file));
        } catch (IOException e) {
            // Failures are only logged, so the caller can't tell that the file wasn't written.
            CrashLogger.error("write fail : " + file + " " + e);
        }
    }

    /** Copies an entry of the app's APK (such as lib/&lt;abi&gt;/x.so) to a path under the files folder. */
    static boolean copyToFilesDir(Context context, String src, String destUnderFilesDir) {
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                ZipEntry entry = apk.getEntry(src);
                // False when the APK has no such entry. The entry's stream is closed by copy
                // before the APK is closed.
                return (entry != null) && copyFile(apk.getInputStream(entry), new File(context.getFilesDir(), destUnderFilesDir));
            } finally {
                // The APK file is closed in finally, so it is released even when the copy fails.
                apk.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    static boolean copyFile(File src, File dest) {
        try {
            return copyFile(new FileInputStream(src), dest);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyFile(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        copy(in, new FileOutputStream(dest));
        return true;
    }

    /** Copies the stream to the end and closes both. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end; with a nonempty buffer it never returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            // Both streams are closed even when a read or write throws, so callers must not reuse
            // them.
            out.close();
        }
    }
}
