/*
 * Robolectric tests of app start-up. They cover the first catalogue load behind a progress dialog,
 * restarts over existing data, which activity remains MainActivity's instance, the update check
 * for newer audio and missing libraries, and the rating prompt tied to a stored start count. Data
 * written by one start in a test is still there for the next start in the same test.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.fragments.DetailsFragment;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.helpers.AudioFiles;
import ru.brarevel.library.helpers.DataInitializer;
import ru.eyescream.kanon.R;

public class StartTest extends AppTest {
    @Test
    public void firstStartLoadsTheCatalogueAndShowsTheGroupedList() {
        startMain();
        // The first dialog shown is the loading progress dialog. It is dismissed once the
        // catalogue, with its three libraries, is in the database.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        assertEquals(3, LibraryRepository.getAllLibraries().size());
        java.util.List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Начальные молитвы", "Молитва мытаря", "Утренние молитвы", "Символ веры")));
    }

    @Test
    public void aRestartKeepsTheDataAndShowsNoProgress() {
        startMain();
        List<String> texts = Host.visibleTexts(activity);
        activity.finish();
        // Counting the dialogs before the second start shows that it adds none, so no progress is
        // shown over existing data.
        int dialogs = ShadowDialog.getShownDialogs().size();
        startMain();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(texts, Host.visibleTexts(activity));
    }

    @Test
    public void aNewerMainScreenStaysTheInstanceAndATurnedOneShowsOneWorkingList() {
        startMain();
        ActivityController<MainActivity> first = controller;
        startMain();
        // Destroying the older activity after the newer one has started must not replace the
        // static instance.
        first.pause().stop().destroy();
        assertSame(activity, MainActivity.getInstance());

        rotate();
        // After rotation, a row tap still reaches a working list that opens the details page in
        // flContent.
        row(102).findViewById(R.id.rlItem).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof DetailsFragment);
    }

    @Test
    public void theUpdateCheckOffersNewerAudioAndAddsAMissingLibrary() throws Exception {
        boolean[] loaded = {false};
        // Loads the catalogue directly and waits for its callback before changing it.
        DataInitializer.initialize(app, data -> loaded[0] = true);
        Host.waitUntil(() -> loaded[0]);
        // Deleting library 3 and marking prayer 101 downloaded with a one-byte file sets up both
        // things the update check reacts to.
        LibraryApplication.getDaoSession().getLibraryDao().deleteByKey(3L);
        Prayer prayer = PrayerRepository.getPrayerForId(101L);
        prayer.setIsDownloaded(true);
        prayer.setDownloadType(1);
        prayer.update();
        File file = new File(AudioFiles.getInternalPath(app, 101));
        Files.write(file.toPath(), new byte[] {1});
        startMain();
        Host.waitUntil(() -> alert("Обновление аудио") != null);
        AlertDialog update = alert("Обновление аудио");
        // The alert ends with the prayer that has newer audio, and the missing library has been
        // added back and highlighted.
        assertTrue(shadowOf(update).getMessage().toString().endsWith("\nМолитва мытаря"));
        assertTrue(LibraryRepository.getLibraryForId(3L).getHighlighted());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Accepting starts the download, which posts a notification named after the prayer. The
        // file is then replaced by the full audio, and the local audio version becomes 1.
        Host.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Молитва мытаря", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(file.length() > 1000);
        assertEquals(1, (int) PrayerRepository.getPrayerForId(101L).getLocalAudioVersion());
    }

    @Test
    public void theEleventhStartAsksForARatingAndTheTwelfthDoesNot() {
        // The stored start count is seeded at 10. The test expects the next start to ask for a
        // rating and the one after it not to.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("AppStartCount", 10).commit();
        startMain();
        // The positive button opens the app's own store page.
        alert("Оцените приложение").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.eyescream.kanon", shadowOf(app).getNextStartedActivity().getDataString());
        activity.finish();
        startMain();
        assertEquals(null, alert("Оцените приложение"));
    }
}
