// Stand-in for android.support.v4.media.session.MediaSessionCompat (Android Support / AndroidX
// Media library). Keeps the session's callback, metadata and playback state in-process:
// MediaControllerCompat reads and drives them directly (on the session's thread).
// A framework android.media.session.MediaSession is kept alongside when one can be made, for the
// notification's media style token and system media buttons; its callbacks are bridged to the
// compat callback.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.KeyEvent;

public class MediaSessionCompat {

    private static final String TAG = "MediaSessionCompat";

    public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

    private final MediaSession platform;
    private final Token token;
    final Handler handler;
    private Callback callback;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    private boolean released;

    public MediaSessionCompat(Context context, String tag) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        MediaSession session = null;
        try {
            session = new MediaSession(context, tag);
        } catch (RuntimeException e) {
            Log.w(TAG, "No framework media session: " + e);
        }
        platform = session;
        token = new Token(this, session != null ? session.getSessionToken() : null);
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.session = this;
        }
        if (platform != null) {
            platform.setCallback(callback == null ? null : new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    return callback.onMediaButtonEvent(mediaButtonIntent);
                }

                @Override
                public void onPlay() {
                    callback.onPlay();
                }

                @Override
                public void onPause() {
                    callback.onPause();
                }

                @Override
                public void onSkipToNext() {
                    callback.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    callback.onSkipToPrevious();
                }

                @Override
                public void onStop() {
                    callback.onStop();
                }

                @Override
                public void onSeekTo(long position) {
                    callback.onSeekTo(position);
                }
            }, handler);
        }
    }

    /** Session flags (FLAG_*). */
    public void setFlags(int flags) {
        if (platform != null) {
            platform.setFlags(flags);
        }
    }

    /** The receiver of media buttons while the session is inactive; may be null. */
    public void setMediaButtonReceiver(PendingIntent mediaButtonReceiver) {
        if (platform != null && mediaButtonReceiver != null) {
            platform.setMediaButtonReceiver(mediaButtonReceiver);
        }
    }

    /** The token controllers connect with. */
    public Token getSessionToken() {
        return token;
    }

    /** Whether the session takes media buttons and transport controls now. */
    public void setActive(boolean active) {
        if (platform != null) {
            platform.setActive(active);
        }
    }

    /** Releases the session; its controllers stop reaching the callback. */
    public void release() {
        released = true;
        callback = null;
        if (platform != null) {
            platform.release();
        }
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        if (platform != null) {
            platform.setMetadata(metadata == null ? null : metadata.toPlatform());
        }
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        this.playbackState = state;
        if (platform != null) {
            platform.setPlaybackState(state == null ? null : state.toPlatform());
        }
    }

    MediaMetadataCompat metadata() {
        return metadata;
    }

    PlaybackStateCompat playbackState() {
        return playbackState;
    }

    /** Runs a call on the callback on the session's thread (at once when already on it). */
    void dispatch(final CallbackCall call) {
        if (released) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            Callback target = callback;
            if (target != null) {
                call.run(target);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Callback target = callback;
                    if (!released && target != null) {
                        call.run(target);
                    }
                }
            });
        }
    }

    interface CallbackCall {
        void run(Callback callback);
    }

    /** Identifies a session to its controllers. */
    public static final class Token {
        final MediaSessionCompat session;
        private final MediaSession.Token platform;

        Token(MediaSessionCompat session, MediaSession.Token platform) {
            this.session = session;
            this.platform = platform;
        }

        /** The framework session's token; null when there is no framework session. */
        public MediaSession.Token getToken() {
            return platform;
        }
    }

    /** Receives transport controls and media buttons. */
    public abstract static class Callback {
        MediaSessionCompat session;

        public Callback() {
        }

        /** Pause. */
        public void onPause() {
        }

        /** Play. */
        public void onPlay() {
        }

        /** Skip to next. */
        public void onSkipToNext() {
        }

        /** Skip to previous. */
        public void onSkipToPrevious() {
        }

        /** Stop. */
        public void onStop() {
        }

        /** Seek to a position in milliseconds. */
        public void onSeekTo(long position) {
        }

        /**
         * A media button press (ACTION_MEDIA_BUTTON with EXTRA_KEY_EVENT). By default the first
         * key-down of play, pause, play/pause, next, previous and stop calls the matching method;
         * returns whether the key was handled.
         */
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (mediaButtonEvent == null || !Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                return false;
            }
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
                return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    onPlay();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    onPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    PlaybackStateCompat state = session != null ? session.playbackState() : null;
                    if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        onPause();
                    } else {
                        onPlay();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    onSkipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    onSkipToPrevious();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    onStop();
                    return true;
                default:
                    return false;
            }
        }
    }
}
