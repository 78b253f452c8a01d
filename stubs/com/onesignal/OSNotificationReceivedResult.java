// Stands in for OSNotificationReceivedResult of the OneSignal push client. Plain stand-in: a received
// pushed message with its title and body.
package com.onesignal;

public class OSNotificationReceivedResult {
    public final String title;
    public final String body;

    OSNotificationReceivedResult(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
