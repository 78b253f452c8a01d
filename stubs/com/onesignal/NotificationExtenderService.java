// Stands in for NotificationExtenderService of the OneSignal push client. Plain stand-in: a pushed
// message arrives as a started intent with the extras "title" and "body" (sent by the start or a test);
// the subclass processes it in onNotificationProcessing and may show it with displayNotification, which
// posts a notification through the platform NotificationManager. A message the subclass leaves
// unhandled (false) is shown as it is.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationExtenderService extends Service {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";

    private static final String CHANNEL_ID = "push";
    private static final AtomicInteger nextNotificationId = new AtomicInteger(1000);

    private OSNotificationReceivedResult current;

    /** Processes a pushed message; true means it was handled here. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_BODY))) {
            current = new OSNotificationReceivedResult(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_BODY));
            try {
                if (!onNotificationProcessing(current)) {
                    displayNotification(null);
                }
            } finally {
                current = null;
            }
        } else {
            Log.w(OneSignal.TAG, "Started without a pushed message");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the message being processed as a notification, letting the override settings' extender
     * change the builder first. Returns the id it was posted under.
     */
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        String title = current != null ? current.title : null;
        String body = current != null ? current.body : null;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat);
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (body != null) {
            builder.setContentText(body);
        }
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        Notification notification = builder.build();
        if (notification.contentIntent == null) {
            // Tapping the message opens the app, as a pushed message does.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                notification.contentIntent = PendingIntent.getActivity(this, 0, launch,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        int id = nextNotificationId.getAndIncrement();
        manager.notify(id, notification);
        Log.i(OneSignal.TAG, "Pushed message posted with id " + id);
        return new OSNotificationDisplayedResult(id);
    }

    /** Changes made to a pushed message's notification before it is posted. */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;

        public OverrideSettings() {
        }
    }
}
