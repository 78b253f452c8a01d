// Stands in for AppEventsLogger of the Facebook SDK. Plain stand-in: activateApp(application), the
// app's activation for app events, only logs; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** Activates app events for the application. */
    public static void activateApp(Application application) {
        Log.i("FacebookStandIn", "App events stand-in activated for " + application.getPackageName());
    }
}
