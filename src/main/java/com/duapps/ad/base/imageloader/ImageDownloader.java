/*
 * Loads ad images off the main thread, caches them in memory and puts them on their views on the
 * main thread. download tags the view with its url and serves a cache hit at once. On a miss, load
 * runs on a two-thread pool, fills the shared LruCache, and posts deliver to the main looper.
 * deliver compares the view's tag with the url to choose among cancelled, failed and complete.
 * preloadImage uses the same load only to warm the cache.
 */
package com.duapps.ad.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.duapps.ad.base.LogHelper;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images off the main thread, keeps them in a memory cache and sets them on their views
 * on the main thread. A view that was given another url meanwhile keeps the newer image.
 */
public class ImageDownloader {

    private static final String TAG = "ImageDownloader";
    /** The listener's reason when the image could not be loaded. */
    public static final int FAIL_REASON_IO = 1;
    private static final int TIMEOUT_MS = 15000;

    private static ImageDownloader sInstance;

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count, so 8 * 1024 * 1024 =
     * 8,388,608 bytes bounds the cached pixel memory, dropping least recently used entries first;
     * a 500x500 ARGB_8888 image counts 1,000,000.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most two loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * cache.
     */
    public static synchronized ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }

    public void download(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        // The tag is set before any return, so a later download to the same view overwrites it and
        // deliver can spot this result as stale.
        imageView.setTag(url);
        if (listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        // A null or empty url skips the cache but still goes through the pool, where load returns
        // null, so the listener hears onLoadingFailed unless the tag changed meanwhile.
        Bitmap cached = TextUtils.isEmpty(url) ? null : mMemoryCache.get(url);
        // A hit is delivered synchronously on the caller's thread, so the listener may get both
        // its calls before download returns.
        if (cached != null) {
            deliver(url, imageView, cached, listener);
            return;
        }
        // Posting to the main looper keeps view updates and listener calls on the main thread
        // while load runs on a pool thread.
        final Handler main = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, imageView, bitmap, listener);
                    }
                });
            }
        });
    }

    /** Loads the image into the memory cache, for a later download. */
    public void preloadImage(final String url) {
        if (TextUtils.isEmpty(url) || mMemoryCache.get(url) != null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                load(url);
            }
        });
    }

    private void deliver(String url, ImageView imageView, Bitmap bitmap, ImageLoadingListener listener) {
        // E.g. a view is given "a" then "b"; when "a" finishes the tag is "b", so "a" is reported
        // cancelled and the view keeps b's image.
        if (!TextUtils.equals(url, (String) imageView.getTag())) {
            if (listener != null) {
                listener.onLoadingCancelled(url, imageView);
            }
        } else if (bitmap == null) {
            if (listener != null) {
                listener.onLoadingFailed(url, imageView, FAIL_REASON_IO);
            }
        } else {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoadingComplete(url, imageView, bitmap);
            }
        }
    }

    /**
     * Runs on a pool thread. The cache is checked again since it may have filled after the caller
     * looked. Returns null on an empty url, on any exception (bad url, I/O, a connect or read past
     * 15 seconds) or when decoding yields nothing. Only non-null bitmaps are cached, so a failed
     * url is fetched again next time.
     */
    private Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        try {
            URLConnection connection = new java.net.URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null, not an exception, for data it cannot decode.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mMemoryCache.put(url, bitmap);
                }
                return bitmap;
            } finally {
                // Closes the stream on both the return and a throw from decoding.
                in.close();
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "load image fail " + url + ": " + e.getMessage());
            return null;
        }
    }
}
