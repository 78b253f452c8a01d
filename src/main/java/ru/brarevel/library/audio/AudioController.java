package ru.brarevel.library.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import ru.brarevel.library.LibraryApplication;

/**
 * Static bridge from AudioStatusController to PlaybackService. The service is started and bound
 * while MainActivity is resumed and stays running after that, so playback and media buttons go
 * on in the background. Without a service every call does nothing and reports nothing playing.
 */
public class AudioController {
    private static PlaybackService service;
    private static String title;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof PlaybackService.LocalBinder)) {
                return;
            }
            service = ((PlaybackService.LocalBinder) binder).getService();
            // The end of a track reaches AudioStatusController, which plays the next one.
            service.setCallback(LibraryApplication.getServices().getPlaybackListener());
            if (title != null) {
                service.setTrackTitle(title);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static void register(Activity activity) {
        Intent intent = new Intent(activity, PlaybackService.class);
        activity.startService(intent);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unregister(Activity activity) {
        try {
            activity.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Log.w("AudioController", "Service was not bound");
        }
    }

    public static void loadFile(String path) throws IOException {
        if (service != null) {
            service.prepareSource(path);
        }
    }

    public static void loadUrl(String url) throws IOException {
        if (service != null) {
            service.setSource(url);
        }
    }

    public static void setTitle(String trackTitle) {
        title = trackTitle;
        if (service != null) {
            service.setTrackTitle(trackTitle);
        }
    }

    public static void seekTo(double position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public static double getPosition() {
        return service == null ? 0 : service.getPosition();
    }

    public static double getDuration() {
        return service == null ? 0 : service.getDuration();
    }

    /**
     * Starts playback of the loaded track and tells whether it started.
     */
    public static boolean play() {
        return service != null && service.play();
    }

    public static boolean isLoaded() {
        return service != null && service.isReady();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static void pause(boolean releaseFocus, boolean removeNotification) {
        if (service != null) {
            service.pausePlayback(releaseFocus, removeNotification);
        }
    }

    public static void stopPlayback(boolean releaseFocus, boolean removeNotification) {
        if (service != null) {
            service.stopPlayback(releaseFocus, removeNotification);
        }
    }

    public static void stop() {
        if (service != null) {
            service.stop();
        }
    }

    public static void setVolume(float volume) {
        if (service != null) {
            service.setVolume(volume);
        }
    }

    /**
     * Shows the statuses again after purchases changed what the user owns.
     */
    public static void refresh() {
        LibraryApplication.getServices().loadStatuses();
    }

    /**
     * Shows the statuses again after the download mode changed.
     */
    public static void onSettingsChanged() {
        LibraryApplication.getServices().loadStatuses();
    }
}
