/*
 * Posts a notification that opens MainActivity when tapped. On Android O and later, the
 * low-importance channel is registered before each post. Each call uses a new id, so earlier
 * notifications are not replaced.
 */
package ru.brarevel.library.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.brarevel.library.MainActivity;
import ru.eyescream.kanon.R;

public class NotificationHelper {
    /**
     * Starts at 1000 and rises by one per notification. It is a static in memory, so it starts
     * again at 1000 when the process restarts.
     */
    private static int notificationId = 1000;
    private static String channelId = "notification_channel";

    private static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel =
                new NotificationChannel(channelId, "Уведомления", NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("Управление уведомлениями");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    public static void showNotification(Context context, String title, String body) {
        // Channels exist only from API 26, and registering the same channel id again does not
        // create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every call uses request code 0 and an equal intent, so they share one PendingIntent.
        // FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId);
        nb.setContentIntent(resultPendingIntent);
        nb.setSmallIcon(R.mipmap.ic_estimate);
        nb.setContentTitle(title);
        nb.setAutoCancel(true);
        nb.setContentText(body);

        Notification notification = nb.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }
}
