// Stands in for OSNotificationOpenResult of the OneSignal push client. Plain stand-in: an opened pushed
// message with its title, body and launch URL.
package com.onesignal;

public class OSNotificationOpenResult {
    public String title;
    public String body;
    public String launchURL;

    public OSNotificationOpenResult() {
    }

    public OSNotificationOpenResult(String title, String body, String launchURL) {
        this.title = title;
        this.body = body;
        this.launchURL = launchURL;
    }
}
