// Stands in for OneSignal, the push service's client. Plain stand-in: no push service is reached. init()
// registers the opened-message handler, and handleNotificationOpened(result) delivers an opened message
// to it as a pushed message would (called by the start or by a test).
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class OneSignal {
    static final String TAG = "OneSignalStandIn";

    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Delivers an opened message to the registered handler, on the main looper. Without a handler
     * (init() not run) the message is only logged.
     */
    public static void handleNotificationOpened(final OSNotificationOpenResult result) {
        final NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler == null) {
            Log.w(TAG, "Opened message dropped: no handler registered");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.notificationOpened(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.notificationOpened(result);
                }
            });
        }
    }

    /** Called when the user opens a pushed message. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** How a message is shown while the app is in front. */
    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public static final class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        /** Sets the handler of opened messages. */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
            }
            Log.i(TAG, "Push stand-in initialised (in focus: " + displayOption + "); no push service is reached");
        }
    }
}
