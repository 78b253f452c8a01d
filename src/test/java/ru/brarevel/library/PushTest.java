/*
 * Robolectric tests of push messages. A simulated open of a notification makes the push library
 * start the main activity, and the activity shows the new intent's message as an alert. Its
 * positive button then follows the message's link, if there is one. A second path starts the app's
 * NotificationExtender service directly and checks the notification it posts.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {
    /** The user opens a pushed message while the app is in front; its positive button is pressed. */
    private Intent openPush(String link) {
        OneSignal.handleNotificationOpened(new OSNotificationOpenResult("Новость", "Текст", link));
        idle();
        // The started intent is only recorded, so the test delivers it to the running activity
        // itself through onNewIntent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity.onNewIntent(intent);
        AlertDialog dialog = alert("Новость");
        assertEquals("Текст", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Returns null when the message had no link and the button started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedPushShowsItsMessageAndAPushedOneIsPostedWithTheIcon() {
        startMain();
        assertNull(openPush(null));

        Intent pushed = new Intent(app, NotificationExtender.class).putExtra("title", "Праздник").putExtra("body", "Сегодня");
        // Creating and starting the service with title and body extras must post exactly one
        // notification that carries both texts and a large icon.
        Robolectric.buildService(NotificationExtender.class, pushed).create().startCommand(0, 1);
        java.util.List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        Notification posted = all.get(0);
        assertEquals("Праздник", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Сегодня", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(posted.getLargeIcon());
    }

    @Test
    public void aLinkOpensVkTrebsOrTheStore() {
        startMain();
        // The link's type query parameter picks the target. VK opens the group page built from the
        // vk_group_id string, elitsy opens TrebsActivity, and a store link becomes a market URI
        // for the same package.
        assertEquals("vkontakte://profile/-" + activity.getString(ru.eyescream.kanon.R.string.vk_group_id),
                openPush("https://example.org/news?type=VK").getDataString());
        assertEquals(TrebsActivity.class.getName(),
                openPush("https://example.org/news?type=elitsy").getComponent().getClassName());
        assertEquals("market://details?id=ru.eyescream.akafist",
                openPush("https://play.google.com/store/apps/details?id=ru.eyescream.akafist").getDataString());
    }
}
