/*
 * Plays one audio file at a time through a MediaPlayer that open creates anew for every source,
 * releasing the one before. The prepared and pendingSeek fields track whether the player may be
 * queried or started. Until prepare runs, position and duration come from these fields and seeks
 * are only stored; prepare then applies a stored seek once the file is ready. Stop clears
 * prepared, so the next play prepares again.
 */
package ru.brarevel.library.helpers;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The platform's MediaPlayer as a DurationReader. A source opened with setSource is prepared when
 * it is first played, and a seek made before that is applied then.
 */
public class FileDurationReader implements DurationReader {
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Seconds to seek to once prepared; -1 means none.
     */
    private double pendingSeek = -1;
    private Callback callback;

    private void open(String path) throws IOException {
        // Release drops the previous player and resets prepared and pendingSeek, so a seek made
        // before a new source is opened does not carry over to it.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setDataSource(path);
        // The listener reads the callback field when the track ends, so a callback set after the
        // source was opened still gets the call.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.call(null);
                }
            }
        });
    }

    private void prepare() throws IOException {
        player.prepare();
        prepared = true;
        if (pendingSeek >= 0) {
            // MediaPlayer takes milliseconds, so a pending 12.5 s becomes 12500.
            player.seekTo((int) (pendingSeek * 1000));
            pendingSeek = -1;
        }
    }

    @Override
    public boolean isReady() {
        return player != null;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public double getPosition() {
        // Before preparation the position is the stored seek, or 0 when none is set, since max
        // clamps -1 to 0.
        return prepared ? player.getCurrentPosition() / 1000.0 : Math.max(pendingSeek, 0);
    }

    @Override
    public double getDuration() {
        return prepared ? player.getDuration() / 1000.0 : 0;
    }

    @Override
    public boolean play() {
        if (player == null) {
            return false;
        }
        try {
            // A source from setSource, or one that was stopped, is prepared here on its next play,
            // which also applies any pending seek.
            if (!prepared) {
                prepare();
            }
            player.start();
            return true;
        } catch (IOException | IllegalStateException e) {
            Log.e("FileDurationReader", "Can't play: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void seekTo(double time) {
        if (prepared) {
            player.seekTo((int) (time * 1000));
        } else {
            pendingSeek = time;
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        pendingSeek = -1;
    }

    /**
     * The source stays open; the next play prepares it again.
     */
    @Override
    public void stop() {
        if (prepared) {
            player.stop();
            // A stopped MediaPlayer must be prepared before it can start again, and clearing the
            // flag makes play do that.
            prepared = false;
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void prepareSource(String path) throws IOException {
        open(path);
        prepare();
    }

    @Override
    public void setSource(String path) throws IOException {
        open(path);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
