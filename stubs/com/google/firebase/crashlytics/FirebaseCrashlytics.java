// Stands in for FirebaseCrashlytics of the Firebase crash reporting client. Plain stand-in:
// log(message) only writes the message to the log; nothing is reported anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "CrashlyticsStandIn";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs a message. */
    public void log(String message) {
        Log.i(TAG, message);
    }
}
