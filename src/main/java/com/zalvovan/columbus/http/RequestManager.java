/*
 * Holds one process-wide Volley RequestQueue and ImageLoader, each created lazily on first use
 * from the application context given to setContext. setContext must run first; until then
 * getRequestQueue and getImageLoader return null. The image loader reuses the same queue and
 * caches bitmaps on disk through DiskLruImageCache.
 */
package com.zalvovan.columbus.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    /**
     * 50 MiB, that is 52,428,800 bytes of disk cache.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 50;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    private Context context;

    public static void setContext(Context context) {
        // Keeps the application context so the singleton holds no Activity. A later call replaces
        // the context, but a queue that already exists keeps using the old one.
        getInstance().context = context.getApplicationContext();
        VolleyLog.setTag("Columbus");
    }

    public static RequestQueue getRequestQueue() {
        RequestManager rm = getInstance();
        if (rm.context == null) {
            return null;
        }
        if (rm.requestQueue == null) {
            rm.requestQueue = Volley.newRequestQueue(rm.context);
        }
        return rm.requestQueue;
    }

    public static ImageLoader getImageLoader() {
        RequestManager rm = getInstance();

        if (rm.context == null) {
            return null;
        }
        if (rm.imageLoader == null) {
            String packageCodePath = rm.context.getPackageCodePath();

            rm.imageCache = new DiskLruImageCache(
                    rm.context,
                    packageCodePath,
                    DISK_IMAGECACHE_SIZE,
                    DISK_IMAGECACHE_COMPRESS_FORMAT,
                    DISK_IMAGECACHE_QUALITY
            );

            // Calling getRequestQueue here creates the shared queue if needed, so images and plain
            // requests share one queue.
            rm.imageLoader = new ImageLoader(getRequestQueue(), rm.imageCache);
        }

        return rm.imageLoader;
    }

    /**
     * Depends on setContext having been called, since getRequestQueue returns null without a
     * context.
     */
    public static <T> void addRequest(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The JVM initializes this nested class on the first getInstance call, so the single instance
     * is created once, lazily.
     */
    private static class RequestManagerHolder {
        public static RequestManager requestManagerInstance = new RequestManager();
    }

    private static RequestManager getInstance() {
        return RequestManagerHolder.requestManagerInstance;
    }

    private RequestManager() {
    }

}
