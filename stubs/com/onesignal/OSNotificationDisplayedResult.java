// Stands in for OSNotificationDisplayedResult of the OneSignal push client. Plain stand-in: the id under
// which a pushed message was posted to the NotificationManager.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public final int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
