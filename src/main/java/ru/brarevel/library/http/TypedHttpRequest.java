/*
 * Runs each request on a shared thread pool: load connects, reads the whole body into memory while
 * posting progress, parses it with Gson into infoClass and posts the payload. Every outcome
 * reaches the listener through post on the main thread's handler, which checks the cancelled flag
 * at delivery, so cancel stops any call not yet made even after the work has finished. Success
 * ends with onSuccess then onFinish, and each failure with onError then onFinish, both inside one
 * posted runnable.
 */
package ru.brarevel.library.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GETs a JSON document off the main thread and parses it with Gson into the given ResponseInfo
 * class. The listener is called on the main thread with the info's payload or an error code, and
 * onFinish comes last. A cancelled request calls nothing more.
 */
public class TypedHttpRequest<T> {
    /**
     * Error codes are negative; HttpDownloadTask adds -4 for a full disk.
     */
    public static final int ERROR_OFFLINE = -1;
    public static final int ERROR_REQUEST = -2;
    public static final int ERROR_SERVER = -3;

    /**
     * Shared by all requests, so several can load at once; a cached pool adds threads as they are
     * needed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ResponseInfo<T> {
        T getData();
    }

    public interface ResponseListener<T> {
        void onSuccess(T result);

        void onProgress(long progress, long size);

        void onFinish();

        void onError(int errorCode);
    }

    private final Context context;
    private final Class<? extends ResponseInfo<T>> infoClass;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the caller's thread and read on the worker and main threads, hence volatile.
     */
    private volatile boolean cancelled;

    public TypedHttpRequest(Context context, Class<? extends ResponseInfo<T>> infoClass) {
        // Only the application context is kept, so a request that outlives its activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
        this.infoClass = infoClass;
    }

    public void cancel() {
        cancelled = true;
    }

    public void execute(final String url, final ResponseListener<T> listener) {
        // An offline device gets the error without using a worker thread, still delivered through
        // the handler.
        if (!isNetworkAvailable(context)) {
            deliverError(listener, ERROR_OFFLINE);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load(url, listener);
            }
        });
    }

    private void load(String url, final ResponseListener<T> listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(encode(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 is a server error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                deliverError(listener, ERROR_SERVER);
                return;
            }
            // This is -1 when the length is unknown, and it is passed to onProgress as it is.
            final long size = connection.getContentLengthLong();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Once cancelled the loop stops reading; the later steps still run, but post drops
            // whatever they deliver.
            while ((read = in.read(buffer)) != -1 && !cancelled) {
                body.write(buffer, 0, read);
                final long progress = body.size();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress, size);
                    }
                });
            }
            in.close();
            // Gson fills infoClass's fields from the JSON; a malformed body throws a runtime
            // exception, which is caught below as a server error.
            ResponseInfo<T> info = new Gson().fromJson(body.toString(StandardCharsets.UTF_8.name()), infoClass);
            // A body that parses to null, such as an empty one, or that lacks its data also counts
            // as a server error.
            if (info == null || info.getData() == null) {
                deliverError(listener, ERROR_SERVER);
                return;
            }
            final T data = info.getData();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(data);
                    listener.onFinish();
                }
            });
        } catch (IOException e) {
            Log.e("TypedHttpRequest", "Request failed: " + e.getMessage());
            deliverError(listener, ERROR_REQUEST);
        } catch (RuntimeException e) {
            Log.e("TypedHttpRequest", "Bad response: " + e.getMessage());
            deliverError(listener, ERROR_SERVER);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Quotes the characters a URL may not carry as they are, such as spaces and Cyrillic letters.
     * A URL that is already a valid URI keeps its escapes, such as an encoded query.
     */
    static String encode(String url) throws IOException {
        try {
            // toASCIIString turns non-ASCII characters into UTF-8 percent escapes, while a space
            // makes this constructor throw.
            return new URI(url).toASCIIString();
        } catch (java.net.URISyntaxException e) {
            // Not valid as it is (a space, say): its parts are quoted below.
        }
        try {
            URL u = new URL(url);
            // The multi-argument URI constructor quotes illegal characters in each part, so a path
            // "a b" becomes "a%20b"; a URL that java.net.URL cannot parse throws
            // MalformedURLException, which is an IOException.
            return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
                    u.getQuery(), u.getRef()).toASCIIString();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private void deliverError(final ResponseListener<T> listener, final int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(errorCode);
                listener.onFinish();
            }
        });
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread at delivery time, so a cancel made after the
                // post was queued still stops the call.
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one neither connected nor connecting, counts as offline.
        return info != null && info.isConnectedOrConnecting();
    }
}
