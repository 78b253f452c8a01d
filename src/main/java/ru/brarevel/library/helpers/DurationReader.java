package ru.brarevel.library.helpers;

import java.io.IOException;

/**
 * An audio player that also tells a file's duration. Times are in seconds.
 */
public interface DurationReader {
    boolean isReady();

    boolean isPlaying();

    double getPosition();

    double getDuration();

    /**
     * Starts or resumes playback; false when there is nothing to play.
     */
    boolean play();

    void seekTo(double time);

    void release();

    void stop();

    void pause();

    void setVolume(float volume);

    /**
     * Opens the source and prepares it at once, so that its duration is known.
     */
    void prepareSource(String path) throws IOException;

    /**
     * Opens the source; it is prepared when it is first played.
     */
    void setSource(String path) throws IOException;

    /**
     * Called with null when a track plays to its end.
     */
    void setCallback(Callback callback);
}
