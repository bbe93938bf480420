/*
 * Fetches an image over HTTP on the session's shared thread pool and hands the decoded bitmap, or
 * a failure code, to the listener on that pool thread.
 */
package net.zalvovan.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zalvovan.Log;
import net.zalvovan.impl.SessionImpl;

/**
 * Downloads for the SDK's views, made on the session's thread pool.
 */
public class UiViewNetwork {
    private static final String TAG = UiViewNetwork.class.getName();

    public interface GetBitmapListener {
        /** Called off the UI thread: errorCode 0 with the bitmap, or 65538 with null. */
        void onGet(int errorCode, Bitmap bitmap);
    }

    /** GETs the image at url and decodes it. */
    public static void getBitmap(Context context, final String url, final GetBitmapListener listener) {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only status 200 is decoded; any other status, even another 2xx, leaves
                    // bitmap null and reports failure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, which also ends as
                        // the failure code.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "getBitmap failed: " + e);
                } finally {
                    // Disconnects on every path once a connection was opened, including after an
                    // exception.
                    if (connection != null)
                        connection.disconnect();
                }
                // Failure is judged by a null bitmap alone, so transport errors, other statuses
                // and undecodable data all give 65538.
                listener.onGet(bitmap == null ? 65538 : 0, bitmap);
            }
        });
    }
}
