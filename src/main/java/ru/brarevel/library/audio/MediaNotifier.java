/*
 * Builds the media-style playback notification for PlaybackService from a media session's
 * metadata, playback state and token. The constructor creates four reusable buttons whose
 * PendingIntents deliver media-button intents back to the service, and clears notifications left
 * by the app. Each build creates the notification channel on Android O and later if it is missing,
 * reads the state's action bitmask to choose which skip buttons to add, and fills the builder with
 * icon, title, subtitle and intents. The compact-view indexes are chosen to match the order in
 * which the buttons are added: previous, play/pause, next.
 */
package ru.brarevel.library.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import ru.brarevel.library.MainActivity;
import ru.eyescream.kanon.R;

public class MediaNotifier {
    private static final String TAG = "MediaNotifier";
    /**
     * PlaybackService passes this id to both startForeground and notify, so each rebuild replaces
     * the same notification.
     */
    public static final int NOTIFICATION_ID = 412;

    private final PlaybackService service;

    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action prevAction;

    private final NotificationManager notificationManager;
    /**
     * Derived from the package name as "<package>.player.channel"; it is used to look up and
     * create the channel only on Android O and later.
     */
    private String channelId;

    public MediaNotifier(PlaybackService service) {
        this.service = service;
        this.channelId = service.getPackageName() + ".player.channel";

        notificationManager = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

        // Each PendingIntent carries a media-button key event; PlaybackService.onStartCommand
        // hands it to the session, so a button tap ends up in the session callback.
        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow_white_24dp,
                service.getString(R.string.notification_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_PLAY));

        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white_24dp,
                service.getString(R.string.notification_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_PAUSE));

        nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white_24dp,
                service.getString(R.string.notification_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        prevAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white_24dp,
                service.getString(R.string.notification_prev),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Cancels every notification this app has posted, including one with NOTIFICATION_ID left
        // by an earlier service instance.
        notificationManager.cancelAll();
    }

    public Notification buildNotification(MediaMetadataCompat metadata,
                                          PlaybackStateCompat state,
                                          MediaSessionCompat.Token token) {
        // Any state other than STATE_PLAYING, such as paused or stopped, gets the play button.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // The description supplies the title and subtitle used as the notification text below.
        MediaDescriptionCompat description = metadata.getDescription();

        NotificationCompat.Builder notificationBuilder =
                buildNotificationFromState(state, token, playing, description);

        return notificationBuilder.build();
    }

    private NotificationCompat.Builder buildNotificationFromState(PlaybackStateCompat state,
                                                                MediaSessionCompat.Token token, boolean playing, MediaDescriptionCompat description) {
        if (supportsNotificationChannels()) createNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);

        // Only add actions for skip back, play/pause, skip forward, based on what's enabled.
        boolean isSkipToPreviousEnabled = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
        boolean isSkipToNextEnabled = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;

        // Indexes refer to positions in the order actions are added below. With previous enabled,
        // previous is 0, play/pause 1 and next 2; without it, play/pause is 0 and next, if
        // present, 1. Example: only next enabled gives the actions [play/pause, next] and so {0,
        // 1}. Changing the add order requires changing these arrays.
        int[] actionsIndexInCompact;
        if (isSkipToPreviousEnabled) {
            if (isSkipToNextEnabled) {
                actionsIndexInCompact = new int[] {0, 1, 2};
            } else {
                actionsIndexInCompact = new int[] {0, 1};
            }
        } else if (isSkipToNextEnabled) {
            actionsIndexInCompact = new int[] {0, 1};
        } else {
            actionsIndexInCompact = new int[] {0};
        }

        Resources res = service.getResources();
        int largeIconHeight = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int largeIconWidth = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // The icon is decoded on every build and scaled to the platform's large-icon size; the
        // false filter argument selects scaling without bilinear filtering.
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_large_icon);
        Bitmap scaledLargeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, false);
        // createScaledBitmap may return the same instance when the size already matches, and
        // recycling it would break the icon passed to setLargeIcon, so only a separate original is
        // freed.
        if (scaledLargeIcon != largeIcon) {
            largeIcon.recycle();
        }

        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(token);
        style.setShowActionsInCompactView(actionsIndexInCompact);
        style.setShowCancelButton(true);
        // The cancel button and the delete intent set below both send ACTION_STOP, so closing or
        // swiping away the notification reaches the session's onStop.
        style.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                PlaybackStateCompat.ACTION_STOP));

        builder.setStyle(style);
        builder.setColor(ContextCompat.getColor(service, R.color.toolbar));
        builder.setSmallIcon(R.drawable.ic_music_note);
        builder.setLargeIcon(scaledLargeIcon);

        builder.setContentIntent(createContentIntent());
        builder.setContentTitle(description.getTitle());
        builder.setContentText(description.getSubtitle());
        builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));

        // Shows the full notification content on the lock screen.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // If skip to previous action is enabled
        if (isSkipToPreviousEnabled) {
            builder.addAction(prevAction);
        }

        // Exactly one of play or pause is added, always in the middle position the compact indexes
        // assume.
        builder.addAction(playing ? pauseAction : playAction);

        // If skip to next action is enabled
        if (isSkipToNextEnabled) {
            builder.addAction(nextAction);
        }

        return builder;
    }

    private PendingIntent createContentIntent() {
        Intent notificationIntent = new Intent(service, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with request code 501 and creates
        // a new one on each build; FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity if it is already
        // on top instead of stacking another instance.
        return PendingIntent.getActivity(service, 501, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private boolean supportsNotificationChannels() {
        // Notification channels exist from API 26 (Android O); older versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        return false;
    }

    private void createNotificationChannel() {
        // The channel is created once and found on later builds. After creation its importance,
        // lights and vibration are controlled by the system and the user, so editing these values
        // does not change an existing channel.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, "MediaSession", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }
}
