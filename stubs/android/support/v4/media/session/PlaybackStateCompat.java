// Stand-in for android.support.v4.media.session.PlaybackStateCompat (Android Support / AndroidX
// Media library). Same values as the framework's android.media.session.PlaybackState, which it
// also builds for the framework session.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {

    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;

    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;

    private final int state;
    private final long position;
    private final float speed;
    private final long actions;

    private PlaybackStateCompat(int state, long position, float speed, long actions) {
        this.state = state;
        this.position = position;
        this.speed = speed;
        this.actions = actions;
    }

    /** State (STATE_*). */
    public int getState() {
        return state;
    }

    /** Enabled actions (ACTION_* bits). */
    public long getActions() {
        return actions;
    }

    /** The same state as a framework PlaybackState. */
    PlaybackState toPlatform() {
        return new PlaybackState.Builder().setState(state, position, speed).setActions(actions).build();
    }

    public static final class Builder {
        private int state;
        private long position;
        private float speed;
        private long actions;

        public Builder() {
        }

        /**
         * The library's setState also records the current elapsed realtime as the update time;
         * this stub does not, so toPlatform stamps the framework state only when it is called.
         */
        public Builder setState(int state, long position, float playbackSpeed) {
            this.state = state;
            this.position = position;
            this.speed = playbackSpeed;
            return this;
        }

        /** Enabled actions (ACTION_* bits). */
        public Builder setActions(long actions) {
            this.actions = actions;
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(state, position, speed, actions);
        }
    }
}
