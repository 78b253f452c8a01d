// Stands in for YandexMetrica of the Yandex AppMetrica client. Plain stand-in: activation and activity
// auto tracking only log; nothing is sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "YandexMetricaStandIn";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "Activated (stand-in); nothing is sent");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "Activity auto tracking enabled (stand-in) for " + application.getPackageName());
    }
}
