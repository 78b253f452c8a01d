/*
 * An Android service that owns the audio engine, a MediaSessionCompat and the playback
 * notification. onCreate picks the BASS-based reader when its native library loaded and a
 * FileDurationReader otherwise, then sets up the session and a MediaNotifier. The DurationReader
 * methods forward to that engine, while play adds an audio focus request, session activation and
 * promotion to the foreground, and pause or stop can release focus and leave the foreground.
 * Media-button intents arrive through onStartCommand and the session callback, which route
 * transport commands to the controller returned by LibraryApplication.getServices(). Each change
 * rebuilds session metadata and the notification through updateNotification, and an audio focus
 * listener pauses, ducks or resumes through the same controller.
 */
package ru.brarevel.library.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.un4seen.bass.BASS;

import java.io.IOException;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.helpers.BassDurationReader;
import ru.brarevel.library.helpers.Callback;
import ru.brarevel.library.helpers.DurationReader;
import ru.brarevel.library.helpers.FileDurationReader;
import ru.eyescream.kanon.R;

public class PlaybackService extends Service implements DurationReader {
    private static final String TAG = PlaybackService.class.getSimpleName();

    /**
     * Hands in-process clients that bind the service instance itself; getService is
     * package-private, so only classes in this package can call it.
     */
    public class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    IBinder binder = new LocalBinder();

    /**
     * True between the startForeground call in play and a stopForeground call; updateNotification
     * posts only while it is true, and play uses it to call startForeground once.
     */
    private boolean isForeground;

    /**
     * Set from outside through setTrackTitle and used as the metadata title; null until set.
     */
    private String trackTitle;
    private DurationReader player;
    private MediaSessionCompat mediaSession;

    private AudioManager audioManager;
    private MediaNotifier notifier;
    private MediaControllerCompat mediaController;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // The engine is chosen once per service instance, and every DurationReader call below goes
        // to it.
        if (BASS.isSuccessLoadLibrary()) {
            player = new BassDurationReader();
        } else {
            String msg = "Can't start bass audio engine. Will be used default android player.";
            Log.e(TAG, msg);
            player = new FileDurationReader();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initMediaSession();

        notifier = new MediaNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Intents from the notification buttons arrive here; handleIntent extracts the key event
        // and dispatches it to the session callback.
        if ((intent != null) && (mediaSession != null)) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, "PlaybackService");


        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                String action = mediaButtonEvent.getAction();
                if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        int keyCode = event.getKeyCode();
                        int keyAction = event.getAction();
                        // Only the first key-down of a press is handled; repeats and key-up events
                        // go to the default handling below, so holding or releasing a button does
                        // not act twice.
                        if ((event.getRepeatCount() == 0) && (keyAction == KeyEvent.ACTION_DOWN)) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    mediaController.getTransportControls().skipToNext();
                                    return true;

                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    mediaController.getTransportControls().skipToPrevious();
                                    return true;

                                // When already playing this pauses; otherwise control falls
                                // through into the PLAY case so one key toggles playback.
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    if (isPlaying()) {
                                        mediaController.getTransportControls().pause();
                                        return true;
                                    }
                                    // not playing: start playback
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    mediaController.getTransportControls().play();
                                    return true;

                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    mediaController.getTransportControls().pause();
                                    return true;
                            }
                        }
                    }
                }
                // Other actions and keys go to the default implementation, which maps them to the
                // callback methods below.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPause() {
                LibraryApplication.getServices().pauseAudio();
            }

            @Override
            public void onPlay() {
                // Restarts the controller's current id; the controller does the actual playback
                // work.
                LibraryApplication.getServices().playById(LibraryApplication.getServices().getCurrentId());
            }

            @Override
            public void onSkipToNext() {
                LibraryApplication.getServices().playNext(LibraryApplication.getServices().getCurrentId());
                // The notification is rebuilt so the title and previous/next buttons match the new
                // track.
                updateNotification();
            }

            @Override
            public void onSkipToPrevious() {
                LibraryApplication.getServices().skipOrReplay(LibraryApplication.getServices().getCurrentId());
                updateNotification();
            }

            @Override
            public void onStop() {
                // stop releases audio focus and leaves the foreground but keeps the notification;
                // onStopped is an empty hook.
                PlaybackService.this.stop();
                onStopped();
            }

            @Override
            public void onSeekTo(long pos) {
                PlaybackService.this.seekTo(pos);
            }
        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(null);
        // The controller is built on this session's token, so the transport calls above loop back
        // into this callback and updateNotification can read back the metadata and state set on
        // the session.
        mediaController = new MediaControllerCompat(PlaybackService.this, mediaSession.getSessionToken());
    }

    private void updateMediaSession() {
        boolean playing = isPlaying();
        // Only two states are reported, so a stopped or idle player appears as paused.
        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        Bitmap art = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_large_icon);


        // Below Lollipop the session metadata and state are left as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AudioStatusController helper = LibraryApplication.getServices();

            // An id greater than -1 means a neighbouring track exists in that direction.
            Long prev = helper.findPreviousId(helper.getCurrentId());
            Long next = helper.findNextId(helper.getCurrentId());

            MediaMetadataCompat.Builder meta = new MediaMetadataCompat.Builder();
            meta.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
            meta.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle);
            meta.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L);
            // Track number and count depend only on which neighbours exist, forming a window of at
            // most three: both give 2 of 3, previous only 2 of 2, next only 1 of 2, neither 1 of
            // 1.
            meta.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, prev > -1 ? 2L : 1L);
            meta.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                    prev > -1 ? (next > -1 ? 3L : 2L) :
                            (next > -1 ? 2L : 1L));
            meta.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
            mediaSession.setMetadata(meta.build());

            // These bits are what MediaNotifier tests to show the previous and next buttons; for
            // example, only a next track yields ACTION_SKIP_TO_NEXT alone.
            long queueCommands = prev > -1 ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0;
            queueCommands |= next > -1 ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0;

            // Position is always reported as 0 at normal speed 1.0, matching the zero duration
            // above.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(state, 0L, 1.0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            queueCommands).build());

        }
    }

    public Notification updateNotification() {
        // The session must be updated first because the notification is built from the metadata
        // and state read back through the controller.
        updateMediaSession();

        Notification notification =
                notifier.buildNotification(
                        mediaController.getMetadata(),
                        mediaController.getPlaybackState(),
                        mediaController.getSessionToken());
        // Outside the foreground the notification is only built and returned, so play can pass it
        // to startForeground.
        if (isForeground) {
            NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            nm.notify(MediaNotifier.NOTIFICATION_ID, notification);
        }
        return notification;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        player.stop();
        player.release();
        // Focus is abandoned with the same listener instance used to request it, since the
        // AudioManager identifies the request by that listener.
        audioManager.abandonAudioFocus(audioFocusListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.release();
        }
    }


    @Override
    public boolean isReady() {
        return player.isReady();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public double getPosition() {
        return player.getPosition();
    }

    @Override
    public double getDuration() {
        return player.getDuration();
    }

    /**
     * Returns true only when focus is granted and the engine starts; if the engine fails, the
     * focus just gained is given back. The first successful play posts the notification through
     * startForeground, and isForeground is set only afterwards, so that first build is not also
     * posted by notify.
     */
    @Override
    public boolean play() {
        if (!requestAudioFocus()) {
            return false;
        }
        if (!player.play()) {
            audioManager.abandonAudioFocus(audioFocusListener);
            return false;
        }

        mediaSession.setActive(true);

        if (!isForeground) {
            startForeground(MediaNotifier.NOTIFICATION_ID, updateNotification());
            isForeground = true;
        }

        // Rebuilds and posts the notification again, now through notify because isForeground is
        // true.
        updateNotification();
        return true;
    }

    public void onStopped() {
        // nop
    }

    /**
     * The notification is rebuilt while still in the foreground so it shows the play button. With
     * releaseFocus false the service keeps focus and stays in the foreground, so a later focus
     * gain can resume; with removeNotification false, stopForeground leaves the notification
     * visible.
     */
    public void pausePlayback(boolean releaseFocus, boolean removeNotification) {
        player.pause();
        updateNotification();

        if (releaseFocus) {
            // Give up the audio focus so other apps can continue playing.
            audioManager.abandonAudioFocus(audioFocusListener);
            stopForeground(removeNotification);
            isForeground = false;
        }
    }

    public void stopPlayback(boolean releaseFocus, boolean removeNotification) {
        player.stop();
        updateNotification();

        if (releaseFocus) {
            // Give up the audio focus so other apps can continue playing.
            audioManager.abandonAudioFocus(audioFocusListener);
            stopForeground(removeNotification);
            isForeground = false;
        }
    }


    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Only AUDIOFOCUS_REQUEST_GRANTED counts; any other result makes play return false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    /**
     * Kept in a field so that requesting and abandoning focus use one listener instance.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            AudioStatusController controller = LibraryApplication.getServices();
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN");
                    // resume playback
                    AudioController.setVolume(1.0f);
                    if (!AudioController.isPlaying()) {
                        controller.playById(controller.getCurrentId());
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AUDIOFOCUS_LOSS");
                    controller.pause(true, false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    controller.pause(false, false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Ducking lowers the volume instead of pausing; the GAIN case restores it to
                    // 1.0.
                    AudioController.setVolume(0.1f);
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    // Resumes the current id from the position the controller holds for it.
                    controller.play(controller.getCurrentId(), controller.getPosition(controller.getCurrentId()), false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    controller.play(controller.getCurrentId(), controller.getPosition(controller.getCurrentId()), false);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * This and the remaining DurationReader methods forward to the engine chosen in onCreate,
     * except stop and pause.
     */
    @Override
    public void seekTo(double time) {
        player.seekTo(time);
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void stop() {
        // Always releases audio focus and leaves the foreground while keeping the notification;
        // pause below does the same.
        stopPlayback(true, false);
    }

    @Override
    public void pause() {
        pausePlayback(true, false);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void prepareSource(String path) throws IOException {
        player.prepareSource(path);
    }

    @Override
    public void setSource(String path) throws IOException {
        player.setSource(path);
    }

    @Override
    public void setCallback(Callback callback) {
        player.setCallback(callback);
    }

}
