package ru.brarevel.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads one after another on a background thread; listeners are called on the main
 * thread.
 */
public class HttpDownloader {
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpDownloader(Context context) {
        this.context = context;
    }

    public void download(String url, String path, HttpDownloadTask.DownloadListener listener) {
        executor.execute(new HttpDownloadTask(context, url, path, listener, handler));
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
