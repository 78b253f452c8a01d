// Stand-in for com.bumptech.glide.RequestBuilder (Glide image loading library): loads an image URL
// into an ImageView. The placeholder shows at once; the image is fetched off the main thread with
// HttpURLConnection (so the JVM's proxy settings apply), decoded with BitmapFactory and set on the
// main thread unless the view was given another URL meanwhile. A failed load keeps the placeholder.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;
import com.bumptech.glide.request.RequestOptions;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Decoded images by URL (accessed on the main thread only). */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view shows now (accessed on the main thread only). */
    private static final Map<ImageView, String> BOUND = new WeakHashMap<>();

    private final String url;
    private final RequestOptions options;

    RequestBuilder(String url, RequestOptions options) {
        this.url = url;
        this.options = options;
    }

    /** Shows the image in the view (call on the main thread). */
    public void into(final ImageView view) {
        BOUND.put(view, url);
        Bitmap cached = url != null ? CACHE.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (options.getPlaceholderId() != 0) {
            view.setImageResource(options.getPlaceholderId());
        } else {
            view.setImageDrawable(null);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        final String requested = url;
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(requested);
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        CACHE.put(requested, bitmap);
                        if (requested.equals(BOUND.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Image " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "Image " + url + " could not be decoded");
                }
                return bitmap;
            }
        } catch (Exception e) {
            Log.w(TAG, "Image " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
