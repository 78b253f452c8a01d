// Stand-in for androidx.media.session.MediaButtonReceiver (AndroidX Media library). Declared in the
// manifest; passes media button broadcasts on to the app's service that handles
// ACTION_MEDIA_BUTTON, which hands them to its session with handleIntent. Also builds the media
// button PendingIntents of the notification's actions.
package androidx.media.session;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import java.util.List;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        Intent query = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.size() != 1) {
            Log.e(TAG, "Expected one service handling " + Intent.ACTION_MEDIA_BUTTON + " in "
                    + context.getPackageName() + ", found " + (services == null ? 0 : services.size()));
            return;
        }
        ResolveInfo service = services.get(0);
        Intent start = new Intent(intent);
        start.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        try {
            context.startService(start);
        } catch (IllegalStateException backgroundStart) {
            context.startForegroundService(start);
        }
    }

    /**
     * Passes a media button intent's key event to the session's callback (onMediaButtonEvent).
     * Returns the key event, or null when the intent carries none.
     */
    public static KeyEvent handleIntent(MediaSessionCompat session, Intent intent) {
        if (session == null || intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            return null;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
        if (event == null) {
            return null;
        }
        new MediaControllerCompat(null, session.getSessionToken()).dispatchMediaButtonEvent(event);
        return event;
    }

    /**
     * A broadcast to this receiver carrying the media key of a playback action (ACTION_PLAY,
     * ACTION_PAUSE, ACTION_PLAY_PAUSE, ACTION_SKIP_TO_NEXT, ACTION_SKIP_TO_PREVIOUS, ACTION_STOP);
     * null for other actions.
     */
    public static PendingIntent buildMediaButtonPendingIntent(Context context, long action) {
        int keyCode = keyCodeFor(action);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            Log.w(TAG, "No media key for playback action " + action);
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(context, MediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code as request code keeps the intents of different keys apart.
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static int keyCodeFor(long action) {
        if (action == PlaybackStateCompat.ACTION_PLAY) {
            return KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (action == PlaybackStateCompat.ACTION_PAUSE) {
            return KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if (action == PlaybackStateCompat.ACTION_PLAY_PAUSE) {
            return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_NEXT) {
            return KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
            return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (action == PlaybackStateCompat.ACTION_STOP) {
            return KeyEvent.KEYCODE_MEDIA_STOP;
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }
}
