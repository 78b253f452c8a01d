/*
 * Implements DurationReader on the BASS native audio library by holding one stream handle in
 * channel, where 0 means no stream is open. prepareSource opens a local file and setSource opens a
 * URL. Both go through open, which frees any previous stream and throws IOException when BASS
 * returns handle 0. While no stream is open, each other method does nothing or returns 0 or false.
 * Positions and lengths are kept in bytes by BASS and converted to seconds here.
 */
package ru.brarevel.library.helpers;

import com.un4seen.bass.BASS;

import java.io.IOException;

/**
 * The BASS engine as a DurationReader, used when its native library is loaded. A source opened
 * with setSource is a network stream.
 */
public class BassDurationReader implements DurationReader {
    private int channel;
    private Callback callback;

    private void open(int handle, String path) throws IOException {
        // The old stream is freed before the handle is checked, so a failed open leaves the reader
        // empty rather than holding the old stream.
        release();
        if (handle == 0) {
            throw new IOException("BASS can't open " + path);
        }
        channel = handle;
    }

    @Override
    public boolean isReady() {
        return channel != 0;
    }

    @Override
    public boolean isPlaying() {
        return channel != 0 && BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING;
    }

    @Override
    public double getPosition() {
        return channel == 0 ? 0 : BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE));
    }

    @Override
    public double getDuration() {
        return channel == 0 ? 0 : BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE));
    }

    @Override
    public boolean play() {
        // A restart argument of false makes BASS resume from the current position instead of the
        // start.
        return channel != 0 && BASS.BASS_ChannelPlay(channel, false);
    }

    @Override
    public void seekTo(double time) {
        if (channel != 0) {
            BASS.BASS_ChannelSetPosition(channel, BASS.BASS_ChannelSeconds2Bytes(channel, time), BASS.BASS_POS_BYTE);
        }
    }

    @Override
    public void release() {
        if (channel != 0) {
            BASS.BASS_StreamFree(channel);
            // Resetting to 0 makes the other methods treat the reader as empty and makes a second
            // release do nothing.
            channel = 0;
        }
    }

    @Override
    public void stop() {
        if (channel != 0) {
            BASS.BASS_ChannelStop(channel);
        }
    }

    @Override
    public void pause() {
        if (channel != 0) {
            BASS.BASS_ChannelPause(channel);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (channel != 0) {
            BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, volume);
        }
    }

    @Override
    public void prepareSource(String path) throws IOException {
        open(BASS.BASS_StreamCreateFile(path, 0, 0, 0), path);
    }

    @Override
    public void setSource(String path) throws IOException {
        open(BASS.BASS_StreamCreateURL(path, 0, 0, null, null), path);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
