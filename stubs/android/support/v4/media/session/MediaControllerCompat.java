// Stand-in for android.support.v4.media.session.MediaControllerCompat (Android Support / AndroidX
// Media library), called by its shrunk names. Controls a MediaSessionCompat of this process
// directly: reads its metadata and state and sends transport controls to its callback.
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
    public MediaMetadataCompat a() {
        return token.session.metadata();
    }

    /** The session's playback state; null if none was set. */
    public PlaybackStateCompat b() {
        return token.session.playbackState();
    }

    /** The session's token. */
    public MediaSessionCompat.Token c() {
        return token;
    }

    /** Transport controls for the session. */
    public TransportControls d() {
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
        public void a() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.b();
                }
            });
        }

        /** Play. */
        public void b() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.c();
                }
            });
        }

        /** Skip to next. */
        public void c() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.f();
                }
            });
        }

        /** Skip to previous. */
        public void d() {
            session.dispatch(new MediaSessionCompat.CallbackCall() {
                @Override
                public void run(MediaSessionCompat.Callback callback) {
                    callback.g();
                }
            });
        }
    }
}
