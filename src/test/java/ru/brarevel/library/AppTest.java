package ru.brarevel.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.solovyev.android.checkout.TestStore;

import ru.brarevel.library.audio.PlaybackService;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.eyescream.kanon.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Starts the app the way AppStart does: the host's part first, then MainActivity from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    protected Application app;
    protected PlaybackService service;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startHost() {
        Host.startServer();
        Host.installMediaPlayer();
        app = RuntimeEnvironment.getApplication();
        service = Host.bindPlaybackService(app);
    }

    /** Empties the store and ends the player, so that no playback of one test reaches the next. */
    @After
    public void endHost() {
        TestStore.reset();
        service.onDestroy();
    }

    protected MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    /**
     * Starts MainActivity with the intent and waits until the prayer list shows its rows.
     */
    protected MainActivity startMain(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        Host.waitUntil(() -> prayerList() != null && prayerList().getChildCount() > 0);
        return activity;
    }

    /** Recreates MainActivity, as turning the device does, and waits for the list's rows. */
    protected void rotate() {
        activity = controller.recreate().get();
        Host.waitUntil(() -> prayerList() != null && prayerList().getChildCount() > 0);
    }

    protected ListView prayerList() {
        StickyListHeadersListView list = activity.findViewById(R.id.lvPrayers);
        return list == null ? null : list.getWrappedList();
    }

    /**
     * The shown row of the prayer, found by the element id its status area carries.
     */
    protected View row(long elementId) {
        ListView list = prayerList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View hitBox = list.getChildAt(i).findViewById(R.id.rlHitBox);
            if (hitBox != null && Long.valueOf(elementId).equals(hitBox.getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + elementId);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AudioStatusController statuses() {
        return LibraryApplication.getServices();
    }

    /**
     * The shown alert dialog with the title, or null.
     */
    protected AlertDialog alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
