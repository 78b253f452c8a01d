package ru.brarevel.library.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import ru.brarevel.library.MainActivity;

/**
 * Opens the main screen for a push the user tapped; MainActivity shows its title and message and
 * follows its link.
 */
public class PushNotificationHandler implements OneSignal.NotificationOpenedHandler {
    private final Context context;

    public PushNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TITLE", result.title);
        intent.putExtra("MESSAGE", result.body);
        if (result.launchURL != null) {
            intent.setData(Uri.parse(result.launchURL));
        }
        context.startActivity(intent);
    }
}
