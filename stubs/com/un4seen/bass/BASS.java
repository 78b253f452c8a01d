// Stands in for BASS, the Java binding of the BASS audio engine. Plain stand-in: the engine is a native
// library and none is available here, and this stand-in has no native bindings. isSuccessLoadLibrary()
// tries System.loadLibrary("bass") once, logs why the engine is not usable and returns false; the app
// then falls back to its platform player. Every BASS_* call fails (returns 0 or false) as it does while
// no engine is loaded.
package com.un4seen.bass;

import android.util.Log;

public final class BASS {
    private static final String TAG = "BassStandIn";

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_ATTRIB_VOL = 2;

    private static Boolean loaded;

    private BASS() {
    }

    /** Whether the native engine is loaded and usable: never, here. */
    public static synchronized boolean isSuccessLoadLibrary() {
        if (loaded == null) {
            try {
                System.loadLibrary("bass");
                Log.e(TAG, "Native library bass found, but this stand-in has no bindings to it; not used");
            } catch (UnsatisfiedLinkError | SecurityException e) {
                Log.e(TAG, "Native library bass is not loaded: " + e.getMessage());
            }
            loaded = Boolean.FALSE;
        }
        return loaded;
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return 0;
    }

    public static int BASS_StreamCreateURL(String url, int offset, int flags, Object proc, Object user) {
        return 0;
    }

    public static boolean BASS_StreamFree(int handle) {
        return false;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        return false;
    }

    public static boolean BASS_ChannelPause(int handle) {
        return false;
    }

    public static boolean BASS_ChannelStop(int handle) {
        return false;
    }

    public static int BASS_ChannelIsActive(int handle) {
        return BASS_ACTIVE_STOPPED;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        return 0;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        return 0;
    }

    public static boolean BASS_ChannelSetPosition(int handle, long position, int mode) {
        return false;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long position) {
        return 0;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        return 0;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        return false;
    }
}
