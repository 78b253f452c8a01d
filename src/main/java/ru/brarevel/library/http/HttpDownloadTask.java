/*
 * Downloads one URL to a file on whichever thread runs it, then reports through the handler. The
 * download method returns 0 or an error code, and run turns that into one final post that calls
 * onFinished or onError and then onComplete, deleting the file first on any error. Progress is
 * posted once per chunk read, before that final post, so every progress call reaches the handler's
 * thread before the final ones.
 */
package ru.brarevel.library.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Downloads one URL into a file. The listener hears progress, then onFinished with the path or
 * onError with a code, and onComplete last in either case; all on the handler's thread.
 */
public class HttpDownloadTask implements Runnable {
    /** Besides TypedHttpRequest's codes: no space left for the file. */
    public static final int ERROR_NO_SPACE = -4;

    public interface DownloadListener {
        void onProgress(long total, long downloaded);

        void onFinished(String filePath);

        void onComplete();

        void onError(int errorCode);
    }

    private final Context context;
    private final String url;
    private final String path;
    private final DownloadListener listener;
    private final Handler handler;

    public HttpDownloadTask(Context context, String url, String path, DownloadListener listener, Handler handler) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        int error = download();
        // 0 is success; every error code is negative.
        if (error == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(path);
                    listener.onComplete();
                }
            });
        } else {
            final int errorCode = error;
            // Removes a partly written or empty file, so no truncated audio is left at the path.
            new File(path).delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorCode);
                    listener.onComplete();
                }
            });
        }
    }

    private int download() {
        // Checked before connecting, so an offline device fails at once with the offline code.
        if (!TypedHttpRequest.isNetworkAvailable(context)) {
            return TypedHttpRequest.ERROR_OFFLINE;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return TypedHttpRequest.ERROR_SERVER;
            }
            // This is -1 when the server sends no length, which never exceeds the free space, so
            // such a download starts and only a full disk stops it.
            final long total = connection.getContentLengthLong();
            File file = new File(path);
            // Parent folders are made first, since a folder that does not exist reports 0 usable
            // space.
            file.getParentFile().mkdirs();
            if (total > file.getParentFile().getUsableSpace()) {
                return ERROR_NO_SPACE;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[16384];
            long downloaded = 0;
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    // A final copy for the posted runnable; with 16 KiB chunks a 1 MB file gives
                    // at least 64 progress posts.
                    final long done = downloaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(total, done);
                        }
                    });
                }
            } finally {
                // Closed in finally, so a failed read or write still frees both streams before the
                // error is mapped below.
                out.close();
                in.close();
            }
            return 0;
        } catch (UnknownHostException | ConnectException e) {
            return TypedHttpRequest.ERROR_OFFLINE;
        } catch (IOException e) {
            Log.e("HttpDownloadTask", "Download of " + url + " failed: " + e.getMessage());
            // A full disk shows up as an IOException whose message names ENOSPC; any other I/O
            // failure is a request error.
            return e.getMessage() != null && e.getMessage().contains("ENOSPC") ? ERROR_NO_SPACE : TypedHttpRequest.ERROR_REQUEST;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
