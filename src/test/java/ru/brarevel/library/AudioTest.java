/*
 * Drives the main screen through its audio features and checks the results in three places: the
 * status codes from AudioStatusController, the Prayer records and audio files, and what the rows,
 * dialogs, toasts and media notification show. Many tests first call downloaded(), which loads the
 * catalogue and copies MP3s from stubs/media/audio so that MainActivity opens with those prayers
 * already on the device. Helpers click real views and then idle the main looper. Background
 * downloads are awaited with Host.waitUntil on a status code.
 */
package ru.brarevel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.brarevel.library.audio.MediaNotifier;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.helpers.AudioFiles;
import ru.brarevel.library.helpers.AudioStatusController;
import ru.brarevel.library.helpers.DataInitializer;
import ru.brarevel.library.helpers.PrayerStorage;
import ru.brarevel.library.helpers.PriceInfo;
import ru.brarevel.library.http.HttpDownloadTask;
import ru.eyescream.kanon.R;

/**
 * Audio: download from the list, playback with its notification and media buttons, streaming,
 * removing and moving downloaded audio; then the status codes and download errors.
 */
public class AudioTest extends AppTest {
    /**
     * Holds one file per prayer, named <elementId>.mp3; downloaded() copies from it and the
     * download test compares sizes against it.
     */
    private static final File MEDIA = new File("stubs/media/audio");

    /** Taps the prayer's status control in the list. */
    private void tap(long id) {
        // The click only queues work on the main looper; idling runs it, so the next assertion
        // sees the result.
        row(id).findViewById(R.id.rlHitBox).performClick();
        idle();
    }

    private String rowStatus(long id) {
        // Depending on the prayer's state this text is a size, a percentage, a duration or a word,
        // as the tests below assert.
        return ((TextView) row(id).findViewById(R.id.tvStatusDesc)).getText().toString();
    }

    /** In the shown destination dialog: picks the option, ticks "remember" if asked, presses OK. */
    private void chooseDestination(int option, boolean remember) {
        // Takes the latest shown dialog, so it must run right after the tap that opened the
        // destination dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View view = dialog.getWindow().getDecorView();
        view.findViewById(option).performClick();
        if (remember) {
            view.findViewById(R.id.cbRemember).performClick();
        }
        // OK must accept the choice; the assertion after idling checks that the dialog closed.
        view.findViewById(R.id.btnOK).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Before the start: the catalogue is loaded and the prayers' audio lies in internal memory. */
    private void downloaded(long... ids) throws Exception {
        // A one-element array lets the lambda set a flag the method can read.
        boolean[] loaded = {false};
        // Initialization is asynchronous, and the prayers must exist before they are edited below,
        // so the method waits for the callback.
        DataInitializer.initialize(app, data -> loaded[0] = true);
        Host.waitUntil(() -> loaded[0]);
        for (long id : ids) {
            // Files.copy without REPLACE_EXISTING throws if the target exists, so each id may
            // appear only once per call.
            Files.copy(new File(MEDIA, id + ".mp3").toPath(), Paths.get(AudioFiles.getInternalPath(app, id)));
            Prayer prayer = PrayerRepository.getPrayerForId(id);
            prayer.setIsDownloaded(true);
            // Type 1 is what a download to internal memory gives in the first test; the move test
            // expects 2 after moving to SD.
            prayer.setDownloadType(1);
            // Seconds from the same frame count the host's player uses, so the row and the player
            // agree on the length; for example 3000 ms gives 3.0.
            prayer.setAudioDuration(Host.durationMs(Files.readAllBytes(new File(MEDIA, id + ".mp3").toPath())) / 1000.0);
            prayer.update();
        }
    }

    private Notification mediaNotification() {
        // Null when no media notification is posted, and actions() and title() then fail.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MediaNotifier.NOTIFICATION_ID);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : mediaNotification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The first service start the media button receiver made since the last call. */
    private Intent mediaButton() {
        Intent intent;
        do {
            // Skips other started services until a media-button intent comes up.
            intent = shadowOf(app).getNextStartedService();
        } while (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()));
        return intent;
    }

    /** Long-presses the row, ticks it and picks the action from the action bar. */
    private void act(long id, String action) {
        row(id).findViewById(R.id.rlItem).performLongClick();
        idle();
        row(id).findViewById(R.id.rlItem).performClick();
        // The action is found by its label anywhere in the window's view tree, which includes the
        // action bar.
        click(activity.getWindow().getDecorView(), action);
        idle();
    }

    private boolean click(View view, String text) {
        // Only shown text views match, so hidden views with the same label are passed over; the
        // first match in depth-first order is clicked.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False lets the parent go on to its next child.
        return false;
    }

    @Test
    public void aTappedPrayerAsksWhereToAndDownloadsItsAudio() {
        startMain();
        List<Integer> seen = new ArrayList<>();
        List<String> percents = new ArrayList<>();
        // Records every status reported for 101; while status 7 is reported it also records the
        // row's text, so the shown percentages can be checked afterwards.
        statuses().addStatus(101L, info -> {
            seen.add(info.getStatus());
            if (info.getStatus() == 7 && !rowStatus(101).isEmpty()) {
                percents.add(rowStatus(101));
            }
        }, "test");
        assertEquals("0 MB", rowStatus(101));
        tap(101);
        chooseDestination(R.id.rbInternal, false);
        // The download runs in the background; status 3 is what the test waits for at its end.
        Host.waitUntil(() -> statuses().getStatusInfo(101L).getStatus() == 3);
        // The first status after OK must be 1, before any progress status 7.
        assertEquals(1, (int) seen.get(0));
        assertTrue(seen.toString(), seen.contains(7));
        // The row counts the download up to 100%.
        assertFalse(percents.isEmpty());
        // Each entry is stripped of "%" and parsed, for example "42%" gives 42, which must be at
        // most 100.
        for (String percent : percents) {
            assertTrue(percents.toString(), Integer.parseInt(percent.replace("%", "")) <= 100);
        }
        assertEquals(3, (int) seen.get(seen.size() - 1));
        File file = new File(AudioFiles.getInternalPath(app, 101));
        assertEquals(new File(MEDIA, "101.mp3").length(), file.length());
        // The partial ".part" file must be gone once the download ends.
        assertFalse(new File(file.getPath() + ".part").exists());
        Prayer prayer = PrayerRepository.getPrayerForId(101L);
        assertTrue(prayer.getIsDownloaded());
        assertEquals(1, (int) prayer.getDownloadType());
        // The row shows whole seconds as 00:SS, for example 7.4 s gives intValue 7 and "00:07";
        // this expectation only holds for audio under a minute.
        assertEquals(String.format("00:%02d", prayer.getAudioDuration().intValue()), rowStatus(101));
        // Without ticking remember the download mode stays 0; the online test ticks it and gets 3.
        assertEquals(0, (int) new PrayerStorage(app).getDownloadMode());
    }

    @Test
    public void aDownloadLeavesThePrayerThatPlaysPlaying() throws Exception {
        downloaded(102);
        startMain();
        // 102 already has audio, so the tap plays it instead of opening the destination dialog.
        tap(102);
        assertTrue(service.isPlaying());
        tap(101);
        chooseDestination(R.id.rbInternal, false);
        // While 101 downloads, the current id stays 102 and its status stays 11.
        Host.waitUntil(() -> statuses().getStatusInfo(101L).getStatus() == 3);
        assertTrue(service.isPlaying());
        assertEquals(102L, statuses().getCurrentId());
        assertEquals(11, statuses().getStatusInfo(102L).getStatus());
    }

    @Test
    public void theListPlaysPausesAndSkipsWithAMediaNotificationAndButtons() throws Exception {
        downloaded(101, 102, 103, 105);
        // 105 is made owned so that it can play; 104 has no audio here and is the prayer auto-next
        // must pass over.
        Prayer owned = PrayerRepository.getPrayerForId(105L);
        owned.setIsOwner(true);
        owned.update();
        // commit writes synchronously, so the setting is in place before the activity starts.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("playAutoNext", true).commit();
        startMain();
        tap(102);
        assertTrue(service.isPlaying());
        // Playing gives status 11 and a notification titled with the prayer, with previous, pause
        // and next actions.
        assertEquals(11, statuses().getStatusInfo(102L).getStatus());
        assertEquals("Царю Небесный", title(mediaNotification()));
        assertEquals(Arrays.asList("Предыдущая", "Пауза", "Следующая"), actions());
        tap(102);
        assertFalse(service.isPlaying());
        // Pausing gives status 12 and changes the middle action's label.
        assertEquals(12, statuses().getStatusInfo(102L).getStatus());
        assertEquals(Arrays.asList("Предыдущая", "Слушать", "Следующая"), actions());
        tap(102);
        assertTrue(service.isPlaying());

        // The notification's "previous" comes back to the service as a media button.
        mediaNotification().actions[0].actionIntent.send();
        idle();
        // In the test the pending intent only records a service start, so the test hands that
        // intent to onStartCommand itself.
        service.onStartCommand(mediaButton(), 0, 2);
        idle();
        assertEquals(101L, statuses().getCurrentId());
        assertTrue(service.isPlaying());
        assertEquals("Молитва мытаря", title(mediaNotification()));
        // After moving back to 101, the notification offers only two actions, with no previous.
        assertEquals(Arrays.asList("Пауза", "Следующая"), actions());

        // The prayer's page shows the player: seek, then next.
        row(101).findViewById(R.id.rlItem).performClick();
        idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        SeekBar seekBar = page.findViewById(R.id.sbTrack);
        // The start and stop callbacks are called by hand around setProgress, as a drag would call
        // them; progress 1000 must seek to about 1.0 s, so the bar counts milliseconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(1.0, service.getPosition(), 0.05);
        // Kept across the next presses so that the same page's title can be read after playback
        // has moved on.
        TextView pageTitle = page.findViewById(R.id.tvToolbarTitle);
        page.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(102L, statuses().getCurrentId());
        page.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(103L, statuses().getCurrentId());
        assertEquals("Трисвятое", pageTitle.getText().toString());

        // At the end of the track the next playable prayer follows, past the one without audio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (service.getDuration() * 1000) + 100));
        assertEquals(105L, statuses().getCurrentId());
        assertTrue(service.isPlaying());
        assertEquals("Символ веры", pageTitle.getText().toString());
        assertEquals("Символ веры", title(mediaNotification()));
        // Back on the list, its play/pause button pauses the prayer that follows.
        activity.onBackPressed();
        idle();
        // The list's play/pause button acts on the current prayer, 105, not on a row.
        activity.findViewById(R.id.btnPlayPause).performClick();
        idle();
        assertFalse(service.isPlaying());
        assertEquals(12, statuses().getStatusInfo(105L).getStatus());
    }

    @Test
    public void theOnlineChoiceIsRememberedAndPlaysTheServersUrl() {
        List<DataSource> played = new ArrayList<>();
        // Replaces Host's MP3-measuring provider with one that only records each source and
        // reports 5000 ms, so nothing is fetched.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        startMain();
        tap(101);
        chooseDestination(R.id.rbOnline, true);
        // The player gets exactly one source, the server URL for 101, and no local file.
        assertEquals(Arrays.asList(DataSource.toDataSource("http://www.prayer-media.example/audio/101.mp3")), played);
        assertTrue(service.isPlaying());
        assertEquals(11, statuses().getStatusInfo(101L).getStatus());
        // Ticking remember stores download mode 3, the same value the status test sets to get
        // streaming.
        assertEquals(3, (int) new PrayerStorage(app).getDownloadMode());
        assertFalse(new File(AudioFiles.getInternalPath(app, 101)).exists());
        // Now every free prayer is a stream.
        assertEquals("поток", rowStatus(102));
    }

    @Test
    public void theActionModeRemovesAndMovesDownloadedAudio() throws Exception {
        downloaded(101, 102);
        startMain();
        File internal = new File(AudioFiles.getInternalPath(app, 101));
        // Removal deletes the file, clears the downloaded flag and the type, and puts the row back
        // at status 6 and "0 MB".
        act(101, "Удалить");
        assertFalse(internal.exists());
        Prayer removed = PrayerRepository.getPrayerForId(101L);
        assertFalse(removed.getIsDownloaded());
        assertEquals(0, (int) removed.getDownloadType());
        assertEquals(6, statuses().getStatusInfo(101L).getStatus());
        assertEquals("0 MB", rowStatus(101));
        // Once the action ends, the rows' selection checkboxes are hidden again.
        assertEquals(View.GONE, row(102).findViewById(R.id.cbCheckAudio).getVisibility());

        // The move to SD is made with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        act(102, "На SD");
        assertFalse(new File(AudioFiles.getInternalPath(app, 102)).exists());
        // The moved file keeps its size, the internal copy is gone, the type becomes 2 and the
        // status stays 3.
        assertEquals(new File(MEDIA, "102.mp3").length(), new File(AudioFiles.getSdCardPath(app, 102)).length());
        assertEquals(2, (int) PrayerRepository.getPrayerForId(102L).getDownloadType());
        assertEquals(3, statuses().getStatusInfo(102L).getStatus());
    }

    @Test
    public void theStatusCodesFollowThePrayersState() throws Exception {
        downloaded(102);
        AudioStatusController statuses = statuses();
        // An id with no prayer gets status 10, and playById leaves the current id at -1.
        assertEquals(10, statuses.getStatusInfo(999L).getStatus());
        statuses.playById(999L);
        assertEquals(-1L, statuses.getCurrentId());
        assertEquals(9, statuses.getStatusInfo(104L).getStatus());
        assertEquals(6, statuses.getStatusInfo(101L).getStatus());
        // A free prayer that is not downloaded, at status 6, carries a Double, here 0.03 for 101.
        assertEquals(0.03, (Double) statuses.getStatusInfo(101L).getData(), 1e-9);
        AudioStatusController.StatusInfo downloaded = statuses.getStatusInfo(102L);
        assertEquals(3, downloaded.getStatus());
        // A downloaded prayer's data is a PlaybackProgress whose duration equals the stored audio
        // duration.
        assertEquals(PrayerRepository.getPrayerForId(102L).getAudioDuration(),
                ((AudioStatusController.PlaybackProgress) downloaded.getData()).getDuration(), 1e-9);
        // A paid prayer that is not owned is at status 5, and its data is a PriceInfo that lists
        // 105 first.
        AudioStatusController.StatusInfo unpaid = statuses.getStatusInfo(105L);
        assertEquals(5, unpaid.getStatus());
        PriceInfo price = (PriceInfo) unpaid.getData();
        assertEquals("33 ₽", price.getPrice());
        assertEquals(105L, (long) price.getPrayers().get(0).getElementId());

        // A bought prayer may be downloaded; its progress is the paid kind (8).
        Prayer bought = PrayerRepository.getPrayerForId(105L);
        bought.setIsOwner(true);
        bought.update();
        assertEquals(13, statuses.getStatusInfo(105L).getStatus());
        List<Integer> seen = new ArrayList<>();
        statuses.addStatus(105L, info -> seen.add(info.getStatus()), "test");
        // The status becomes 1 at once, before any background work, as the next assertion checks
        // without waiting.
        statuses.download(105L, false, 1);
        assertEquals(1, statuses.getStatusInfo(105L).getStatus());
        Host.waitUntil(() -> statuses.getStatusInfo(105L).getStatus() == 3);
        assertTrue(seen.toString(), seen.contains(8) && !seen.contains(7));

        // Online, a free prayer streams (no duration known) and a paid one stays for sale.
        new PrayerStorage(app).put("downloadMode", 3);
        // Download mode 3 is written straight to storage, and the next query already reflects it,
        // with no restart.
        AudioStatusController.StatusInfo stream = statuses.getStatusInfo(101L);
        assertEquals(3, stream.getStatus());
        assertEquals(-1.0, ((AudioStatusController.PlaybackProgress) stream.getData()).getDuration(), 0);
        // Paid 106, which is not owned, stays at 5 even in online mode.
        assertEquals(5, statuses.getStatusInfo(106L).getStatus());
    }

    @Test
    public void downloadErrorsTellTheUserAndLeaveThePrayerToDownload() {
        // Mode 1 is preset, so the tap starts a download without the destination dialog.
        new PrayerStorage(app).put("downloadMode", 1);
        startMain();
        // With no active network the download must fail before it writes anything.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(101);
        // Waits for any status other than 1, the first status a started download reports.
        Host.waitUntil(() -> statuses().getStatusInfo(101L).getStatus() != 1);
        assertEquals("Нет подключения к интернету", ShadowToast.getTextOfLatestToast());
        assertEquals(6, statuses().getStatusInfo(101L).getStatus());
        assertFalse(new File(AudioFiles.getInternalPath(app, 101) + ".part").exists());

        // No space left (ERROR_NO_SPACE) is reported by the downloader; the user is offered to free memory.
        AudioStatusController.DownloadTask task = statuses().new DownloadTask(1);
        task.prayer = PrayerRepository.getPrayerForId(102L);
        statuses().new DownloadCallback(task, false).onError(HttpDownloadTask.ERROR_NO_SPACE);
        // Finds the error dialog by its title; null here would make shadowOf fail below.
        AlertDialog error = alert("Ошибка");
        assertEquals("Недостаточно свободного места для загрузки аудио.", shadowOf(error).getMessage().toString());
        // After the error, 102 is back at status 6, the status it had before any download.
        assertEquals(6, statuses().getStatusInfo(102L).getStatus());
    }
}
