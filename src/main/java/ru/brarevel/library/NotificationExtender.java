/*
 * Changes each OneSignal push before it is shown: an extender sets the launcher icon, scaled to
 * 256 by 256 pixels, as the large icon. The notification is then shown with these settings.
 * Returning true tells OneSignal that the notification was handled here.
 */
package ru.brarevel.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import ru.eyescream.kanon.R;

public class NotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder mBuilder) {
                try {
                    // If decoding or scaling fails, the builder is left as it was, so the
                    // notification still shows without a large icon.
                    mBuilder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher), 256, 256, false));
                }catch (Exception e) {
                    // do nothing
                }
                return mBuilder;
            }
        };
        OSNotificationDisplayedResult r = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + r.androidNotificationId);
        return true;
    }
}
