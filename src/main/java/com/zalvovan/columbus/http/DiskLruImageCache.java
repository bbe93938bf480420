/*
 * Stores Volley's images on disk as compressed files, one entry per URL, and reads them back. The
 * constructor opens the cache once, and getBitmap and putBitmap share it. Both do nothing when
 * opening failed, which leaves image loading to the network. Every URL goes through hashKey, so
 * the same URL always maps to the same entry.
 */
package com.zalvovan.columbus.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Volley image cache kept on disk in the app's cache dir, in a folder named after the last part of
 * uniqueName. Volley's keys are hashed (MD5 hex) to the form DiskLruCache accepts.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {
    /**
     * VALUE_COUNT of 1 means each entry holds a single stream, index 0, which is the compressed
     * image.
     */
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private DiskLruCache diskCache;
    private Bitmap.CompressFormat compressFormat;
    private int quality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
        try {
            // Only the last path segment of uniqueName is used, so "a/b/images" gives a folder
            // named images under getCacheDir().
            File cacheDir = new File(context.getCacheDir(), new File(uniqueName).getName());
            diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            // without a disk cache every image is fetched from the network
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (diskCache == null) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            // A miss returns null, which makes Volley fetch the image. The snapshot is closed in
            // finally, so its stream is released on every path.
            snapshot = diskCache.get(hashKey(url));
            if (snapshot == null) {
                return null;
            }
            return BitmapFactory.decodeStream(snapshot.getInputStream(0));
        } catch (IOException e) {
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (diskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is still open, and the image is
            // then not cached this time.
            editor = diskCache.edit(hashKey(url));
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            boolean written;
            try {
                written = bitmap.compress(compressFormat, quality, out);
            } finally {
                out.close();
            }
            // Only a complete compress is committed. Otherwise the entry is aborted, so no
            // half-written file can be read later. flush writes the journal at once.
            if (written) {
                editor.commit();
                diskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 keeps the digest positive, and %032x pads with leading
            // zeros, so every key is exactly 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the key is the URL's hashCode in hex, at most 8 characters.
            return Integer.toHexString(url.hashCode());
        }
    }
}
