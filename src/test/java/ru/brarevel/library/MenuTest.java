/*
 * Robolectric tests of the main screen's navigation drawer and toolbar menus. Each test starts the
 * main activity, drives views by resource id or visible text, and runs the main looper until idle
 * before reading any effect. It then checks the intents the app starts, the dialogs it shows and
 * the values it stores. The static tapDrawer is also called from other tests, while the instance
 * helpers use the activity held by the shared base class.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.brarevel.library.helpers.PrayerStorage;
import ru.eyescream.kanon.R;

public class MenuTest extends AppTest {
    /** Opens the drawer with the toolbar's navigation button, taps its row and returns the activity started, if any. */
    static Intent tapDrawer(MainActivity activity, String title) {
        // The navigation button is found as the toolbar's ImageButton child, and it is clicked
        // only while the drawer's list is not shown yet.
        ListView list = activity.findViewById(R.id.lvNavigationList);
        if (!list.isShown()) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            // Idling lets the drawer open and the list lay out, so its rows exist as child views
            // before drawerRow scans them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        drawerRow(list, title).findViewById(R.id.llItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no activity was started since the last read, as happens for the
        // running library's own row.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static View drawerRow(ListView list, String title) {
        // Only rows laid out as children are searched, so a row outside the visible part fails
        // with an AssertionError rather than returning null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvText);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private Intent tapDrawer(String title) {
        return tapDrawer(activity, title);
    }

    private ImageView drawerImage(String title, int id) {
        return drawerRow(activity.findViewById(R.id.lvNavigationList), title).findViewById(id);
    }

    /** The number the badge on the drawer button draws; "" when it draws none. */
    private String badge() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The badge layer is drawn onto a throwaway 48 by 48 canvas whose drawText records each
        // string instead of painting it. A badge that draws no text leaves the builder empty,
        // which gives the empty string.
        StringBuilder drawn = new StringBuilder();
        ((LayerDrawable) toolbar.getNavigationIcon()).findDrawableByLayerId(R.id.ic_badge)
                .draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        drawn.append(text);
                    }
                });
        return drawn.toString();
    }

    /** Opens the toolbar's advanced menu and taps its row. */
    private Dialog advanced(Toolbar toolbar, int rowId) {
        // Triggering the menu item shows a popup window, and the row is looked up in the latest
        // popup's content view, so no other popup may open in between.
        toolbar.getMenu().performIdentifierAction(R.id.menu_advanced, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(rowId).performClick();
        idle();
        // Returns the latest dialog even when the tapped row showed none, which is why callers
        // such as the share test ignore the result.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDrawerListsTheLibrariesAndOpensAnotherOrItsStorePage() {
        startMain();
        // The drawer row of the library that is already running starts nothing, so null is
        // expected.
        assertNull(tapDrawer("Канон"));
        ImageView icon = drawerImage("Акафисты", R.id.ivIcon);
        // Library icons load asynchronously, so the wait ends only once a bitmap 96 pixels wide is
        // in place.
        Host.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
        // A ColorDrawable in the highlight view marks a highlighted library. Here only the Psalter
        // row carries one.
        assertFalse(drawerImage("Акафисты", R.id.ivHighlighted).getDrawable() instanceof ColorDrawable);
        assertTrue(drawerImage("Псалтирь", R.id.ivHighlighted).getDrawable() instanceof ColorDrawable);
        assertEquals("1", badge());

        assertNull(tapDrawer("Акафисты"));
        // After the tap on another library's row, the badge draws no number.
        assertEquals("", badge());
        AlertDialog store = alert("Внимание");
        assertEquals("Библиотека «Акафисты» не установлена. Открыть её страницу в магазине приложений?",
                shadowOf(store).getMessage().toString());
        // Confirming the alert opens the missing library's store page, which is identified by its
        // package name in the market URI.
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.eyescream.akafist", shadowOf(app).getNextStartedActivity().getDataString());

        // The paid Psalter is not installed, its free edition is.
        ComponentName lite = new ComponentName("ru.eyescream.psaltir.lite", "ru.eyescream.psaltir.lite.Main");
        // Registering the free edition's activity with a MAIN/LAUNCHER filter makes it resolvable.
        // The drawer then launches that component directly instead of offering the store.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lite);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lite, launcher);
        assertEquals(lite, tapDrawer("Псалтирь").getComponent());

        assertEquals("market://details?id=ru.eyescream.kanon", tapDrawer("Оценить приложение").getDataString());
        // Support mail goes through a chooser. The wrapped mail intent sits in EXTRA_INTENT, and
        // its address is the scheme-specific part of its data URI.
        Intent mail = tapDrawer("Написать в поддержку").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@sampleapp.example", mail.getData().getSchemeSpecificPart());
        assertEquals("vkontakte://profile/-33431733", tapDrawer("Мы ВКонтакте").getDataString());
        assertEquals("fb://page/100000000000000", tapDrawer("Мы в Facebook").getDataString());
        assertEquals("https://sampleapp.example", tapDrawer("Сайт приложения").getDataString());
        assertEquals("https://samplepublisher.example", tapDrawer("О разработчике").getDataString());
    }

    @Test
    public void settingsAreStoredAndReachThePageTheWindowAndTheStatuses() {
        startMain();
        // Opening prayer 101's page attaches the DetailsFragment, which is found by tag through
        // the framework fragment manager. Its web view receives the font-size script.
        row(101).findViewById(R.id.rlItem).performClick();
        idle();
        View details = activity.getFragmentManager().findFragmentByTag("DetailsFragment").getView();
        WebView web = details.findViewById(R.id.wvPrayerText);
        Dialog settings = advanced((Toolbar) details.findViewById(R.id.toolbar), R.id.llSettings);
        // The dialog is as wide as its layout asks, so no setting is cut off.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.settings_min_width),
                settings.getWindow().getDecorView().getWidth());

        // Each control acts at once. The largest-size button sends a JavaScript call with size 40
        // to the page, the brightness bar changes the window brightness, and the radio button
        // changes prayer 102's status while the dialog is still open.
        settings.findViewById(R.id.btnBiggest).performClick();
        assertEquals("javascript:window.Android.onChangeFontSize(setFontsize(40))", shadowOf(web).getLastLoadedUrl());
        ((SeekBar) settings.findViewById(R.id.sbBrightness)).setProgress(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        settings.findViewById(R.id.cbHighlightedText).performClick();
        settings.findViewById(R.id.cbAutoNext).performClick();
        settings.findViewById(R.id.rbOnline).performClick();
        assertEquals(6, statuses().getStatusInfo(102L).getStatus());
        settings.onBackPressed();
        idle();

        // A fresh PrayerStorage reads back what the dialog persisted. Each default passed to get
        // is the opposite of the expected value, so a key that was never written fails its
        // assertion.
        PrayerStorage stored = new PrayerStorage(app);
        assertEquals(40, (int) stored.get("prayerTextSize", 0));
        assertFalse(stored.get("trackPrayerText", true));
        assertTrue(stored.get("playAutoNext", false));
        assertEquals(3, (int) stored.getDownloadMode());
        // Once the dialog is closed, prayer 102's status differs from the value it had while the
        // dialog was open.
        assertEquals(3, statuses().getStatusInfo(102L).getStatus());
    }

    @Test
    public void theAdvancedMenuSharesTheAppAndShowsHintsAndStorageInfo() {
        startMain();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Sharing the app starts a chooser around an ACTION_SEND intent, whose text ends with the
        // app's store link after a blank line.
        advanced(toolbar, R.id.llShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://play.google.com/store/apps/details?id=ru.eyescream.kanon"));

        Dialog hint = advanced(toolbar, R.id.llSharePrayer);
        assertTrue(Host.visibleTexts(activity).contains("Как поделиться молитвой"));
        // The hint dialog's OK button dismisses it.
        hint.findViewById(R.id.btnOK).performClick();
        idle();
        assertFalse(hint.isShowing());

        Dialog info = advanced(toolbar, R.id.llStorage);
        assertTrue(Host.visibleTexts(activity).contains("Где хранятся аудиозаписи"));
        // Opening the storage info clears its highlight flag. With a default of true, only a
        // stored false passes.
        assertFalse(new PrayerStorage(app).get("storageInfoHighlighted", true));
        // Tapping the storage link closes the info dialog and opens another dialog whose tab host
        // is already on the storage tab.
        info.findViewById(R.id.tvStorage).performClick();
        idle();
        assertFalse(info.isShowing());
        TabHost tabs = ShadowDialog.getLatestDialog().findViewById(R.id.tabHost);
        assertEquals("storage", tabs.getCurrentTabTag());
    }
}
