// Stand-in for android.support.v4.media.session.MediaControllerCompat (Android Support / AndroidX
// Media library). Controls a MediaSessionCompat of this process directly: reads its metadata and
// state and sends transport controls to its callback.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;

public final class MediaControllerCompat {

    private final MediaSessionCompat.Token token;
    private final TransportControls controls;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) {
        if (token == null) {
            throw new IllegalArgumentException("sessionToken must not be null");
        }
        this.token = token;
        this.controls = new TransportControls(token.session);
    }

    /** The session's metadata; null if none was set. */
    public MediaMetadataCompat getMetadata() {
        return token.session.metadata();
    }

    /** The session's playback state; null if none was set. */
    public PlaybackStateCompat getPlaybackState() {
        return token.session.playbackState();
    }

    /** The session's token. */
    public MediaSessionCompat.Token getSessionToken() {
        return token;
    }

    /** Transport controls for the session. */
    public TransportControls getTransportControls() {
        return controls;
    }

    /** Sends a media key to the session's callback (onMediaButtonEvent). */
    public void dispatchMediaButtonEvent(KeyEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("KeyEvent may not be null");
        }
        final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
        token.session.dispatch(new MediaSessionCompat.CallbackCall() {
            @Override
            public void run(MediaSessionCompat.Callback callback) {
                callback.onMediaButtonEvent(intent);
            }
        });
    }

    public static final class TransportControls {
        private final MediaSessionCompat session;

        TransportControls(MediaSessionCompat session) {
            this.session = session;
        }

        /** Pause. */
        public void pause() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.onPause();
                }
            });
        }

        /** Play. */
        public void play() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.onPlay();
                }
            });
        }

        /** Skip to next. */
        public void skipToNext() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.onSkipToNext();
                }
            });
        }

        /** Skip to previous. */
        public void skipToPrevious() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.onSkipToPrevious();
                }
            });
        }
    }
}
