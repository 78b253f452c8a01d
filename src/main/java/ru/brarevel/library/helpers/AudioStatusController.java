/*
 * Tracks the playback and download state of each prayer's audio and pushes that state to
 * registered listeners. Per-element listeners in statusEntries receive StatusInfo through
 * notifyStatus, while statusListeners receive player-wide changes through notifyGlobalStatus.
 * getStatusInfo derives an element's status from its database record, the active download tasks,
 * the current element and the files on disk, and most public actions recompute a status through it
 * or send one directly. Playback goes through the static AudioController, with currentElementId,
 * currentStatus and the positions map as shared state. A 100 ms timer sends progress while audio
 * plays, and download callbacks update the record and notify again when a file arrives or fails.
 */
package ru.brarevel.library.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.MainActivity;
import ru.brarevel.library.audio.AudioController;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerDao;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.http.HttpDownloader;
import ru.brarevel.library.http.HttpDownloadTask;
import ru.brarevel.library.http.HttpDownloadTask.DownloadListener;
import ru.brarevel.library.http.TypedHttpRequest;
import ru.eyescream.kanon.R;

public class AudioStatusController {
    private Context context;
    private HttpDownloader downloader;
    private PrayerStorage settings;

    private Timer progressTimer;

    /**
     * Per-element subscriptions. One listener may be registered for several elements, and one
     * element may have several entries, each grouped by a tag for bulk removal.
     */
    private List<StatusEntry> statusEntries;
    /**
     * Active downloads. A prayer counts as downloading while its task is in this list, and
     * statusOfPrayer returns that task's status.
     */
    private List<DownloadTask> downloadTasks;
    /**
     * Last known playback position per element id, read by getPosition, which returns 0 for absent
     * ids.
     */
    private HashMap<Long, Double> positions;
    /**
     * -1 means no element is current. playFirstAvailable, findNextId and findPreviousId test for
     * that value.
     */
    private long currentElementId = -1L;
    /**
     * Status that getStatusInfo reports for the current element. It is set to 11 after a
     * successful play, 12 on pause and 3 on stop.
     */
    private int currentStatus = -1;
    private List<StatusListener> statusListeners;

    /**
     * Mode chosen by the last play from status 3 or 11. A resume from status 12 reuses it when the
     * audio has to be reloaded.
     */
    private int downloadMode;

    public AudioStatusController(Context context, HttpDownloader downloader) {
        this.context = context;
        this.downloader = downloader;
        statusEntries = new ArrayList<>();
        downloadTasks = new ArrayList<>();
        settings = new PrayerStorage(context);
        progressTimer = new Timer();

        // The task fires every 100 ms from the start, for the controller's whole lifetime, and
        // sends progress only while AudioController reports playing.
        TimerTask task = new ProgressTimerTask();
        progressTimer.schedule(task, 0, 100);

        positions = new HashMap<>();
        statusListeners = new ArrayList<>();

        currentStatus = 12;
    }

    /**
     * Linear search by element id. 0 means no active download task, and getStatusInfo then falls
     * through to its other checks.
     */
    private int statusOfPrayer(Prayer prayer) {
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i).prayer.getElementId() == prayer.getElementId())
                return downloadTasks.get(i).status;
        }

        return 0;
    }

    private void notifyGlobalStatus(int status) {
        for (int i = 0; i < statusListeners.size(); i++) {
            statusListeners.get(i).onStatusChanged(new StatusInfo(status, null));
        }
    }

    /**
     * Only entries whose elementId equals the given id are called. A null id, or an entry added
     * with a null id, never receives anything. A new StatusInfo is built for each listener.
     */
    private void notifyStatus(int status, Long elementId, Object data) {
        for (int j = 0; j < statusEntries.size(); j++) {
            StatusEntry entry = statusEntries.get(j);
            if (elementId != null && elementId.equals(entry.elementId)) {
                if (entry.listener != null) {
                    entry.listener.onStatusChanged(new StatusInfo(status, data));
                }
            }
        }
    }

    /**
     * Returns true once the player has been given a source. In streaming mode that is a URL built
     * from the element id, after a connectivity check that pauses and shows a toast when offline.
     * Otherwise it is the primary file path or, if that is null or absent, the fallback path.
     * Returns false when neither file exists or when any exception is thrown; the exception is
     * only logged.
     */
    private boolean loadAudio(Prayer prayer, int downloadMode) {
        try {
            String filepath = null;

            // mode 3 streams the audio from the server
            if (downloadMode == 3) {
                if (!isNetworkAvailable()) {
                    pauseAudio();
                    Toast.makeText(context, R.string.http_no_online, Toast.LENGTH_SHORT).show();
                    return false;
                }

                String strURL = String.format(Locale.getDefault(), "http://www.prayer-media.example/audio/%d.mp3", prayer.getElementId());
                AudioController.setTitle(prayer.getTitle());
                AudioController.loadUrl(strURL);
            } else {
                filepath = AudioFiles.getPrimaryFilePath(context, prayer.getElementId(), prayer.getDownloadType());

                if (filepath == null || !new File(filepath).exists()) {
                    filepath = AudioFiles.getFallbackFilePath(context, prayer.getElementId(), prayer.getDownloadType());
                }

                if (filepath != null && new File(filepath).exists()) {
                    AudioController.loadFile(filepath);
                } else {
                    return false;
                }
            }
            return true;

        } catch (Exception ex) {
            Log.e("AudioStatusController", "Can't load audio: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Returns the stored duration, or -1.0 when the prayer is unknown or has no recorded duration.
     * onFinished records the duration after a download.
     */
    public double getDuration(Long elementId) {
        Prayer prayer = PrayerRepository.getPrayerForId(elementId);

        if (prayer == null || prayer.getAudioDuration() == null) {
            return -1.0;
        }

        return prayer.getAudioDuration();
    }

    /**
     * Walks backwards so that removing an entry does not shift the entries still to be visited.
     * The returned ids come out in reverse registration order and may repeat if an element had
     * several entries with this tag.
     */
    public List<Long> removeStatusesByTag(String tag) {
        List<Long> elementIds = new ArrayList<>();

        for (int j = statusEntries.size() - 1; j >= 0; j--) {
            StatusEntry entry = statusEntries.get(j);

            if (entry.tag.equals(tag)) {
                elementIds.add(entry.elementId);
                statusEntries.remove(j);
            }
        }

        return elementIds;
    }

    /**
     * The id is cleared before the notification, so a listener that asks for the current id during
     * status 14 already gets -1.
     */
    public void stopCurrent() {
        long previousId = currentElementId;
        currentElementId = -1l;
        notifyStatus(14, previousId, -1);
    }

    /**
     * The order matters. Global listeners and currentStatus switch to 3 first, then the player
     * stops. Next the element is rewound through seekTo, which sends its recomputed status, and
     * its stored position is dropped. Last, its listeners get status 3 with position 0 and the
     * stored duration. Nothing happens when the id is not current.
     */
    public void stopIfCurrent(long elementId, boolean pausePlayback, boolean pauseDownload) {
        if (elementId == currentElementId) {
            Log.d("AudioStatusController", "Pause Audio");
            notifyGlobalStatus(3);
            currentStatus = 3;
            AudioController.stopPlayback(pausePlayback, pauseDownload);

            seekTo(currentElementId, 0d);
            positions.remove(currentElementId);
            notifyStatus(3, currentElementId, new PlaybackProgress(0, getDuration(currentElementId)));
        }
    }


    /**
     * Moves the real player only for the current element. For other elements it just stores the
     * position, which a later getStatusInfo or getPosition reads. Listeners then receive whatever
     * getStatusInfo now reports.
     */
    public void seekTo(Long elementId, double position) {
        if (elementId.equals(currentElementId)) {
            AudioController.seekTo(position);
        }
        positions.put(elementId, position);
        StatusInfo statusInfo = getStatusInfo(elementId);
        notifyStatus(statusInfo.status, elementId, statusInfo.data);
    }

    /**
     * Starts or resumes playback according to the element's computed status. From 3 or 11 the
     * current element is stopped and the new one loaded. From 12 only the current element is
     * resumed. Any other status does nothing.
     */
    public void play(Long elementId, double position, boolean fromStart) {
        Log.d("AudioStatusController", "Play Audio");

        Prayer prayer = PrayerRepository.getPrayerForId(elementId);
        StatusInfo statusInfo = getStatusInfo(elementId);

        switch (statusInfo.getStatus()) {
            case 3:
            case 11:
                try {
                    stopCurrentPlayback(false);

                    // When switching elements, the old element's position is stored: 0 when
                    // fromStart, otherwise whatever the player reports after the stop.
                    if (!elementId.equals(currentElementId)) {
                        if (fromStart) {
                            positions.put(currentElementId, 0d);
                        } else {
                            positions.put(currentElementId, AudioController.getPosition());
                        }
                        notifyStatus(3, currentElementId, new PlaybackProgress(0, getDuration(currentElementId)));
                    }

                    // Streams when the prayer's download type is 3, or when it is 0 and the saved
                    // setting is 3; otherwise the prayer's own type is used. Example: type 0 with
                    // setting 3 gives 3, type 0 with setting 1 gives 0, and type 2 gives 2
                    // whatever the setting.
                    if (prayer.getDownloadType() != 3 &&
                            (prayer.getDownloadType() != 0 ||
                                    settings.getDownloadMode() != 3)) {
                        downloadMode = prayer.getDownloadType();
                    } else {
                        downloadMode = 3;
                    }

                    // The long field is compared with the Long argument by unboxing, so equal ids
                    // match here. The old element gets status 14 carrying the new id before
                    // currentElementId changes.
                    if (currentElementId != elementId) {
                        notifyStatus(14, currentElementId, elementId);
                    }

                    currentElementId = elementId;

                    // currentStatus becomes 11 only if AudioController.play succeeds. A load
                    // failure becomes an IOException that is only printed, and currentElementId
                    // already points at the new element by then.
                    if (loadAudio(prayer, downloadMode)) {
                        AudioController.setTitle(prayer.getTitle());
                        AudioController.seekTo(position);
                        if (AudioController.play()) {
                            currentStatus = 11;
                            notifyGlobalStatus(11);
                        }
                    } else {
                        throw new IOException("Can't load audio " + prayer.getTitle());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 12:
                // Resume path. It reloads with the last chosen downloadMode if the player has no
                // source, seeks only for a non-zero position, then records the player's position
                // after starting.
                if (elementId.equals(currentElementId)) {
                    if (!AudioController.isLoaded()) {
                        if (!loadAudio(prayer, downloadMode)) {
                            Log.e("AudioStatusController", "Can't load audio after resume service. ");
                            break;
                        }
                    }

                    if (position != 0d) {
                        seekTo(currentElementId, position);
                    }

                    if (AudioController.play()) {
                        currentStatus = 11;
                        positions.put(elementId, AudioController.getPosition());
                        notifyGlobalStatus(11);
                    }
                }
                break;
        }
    }

    /**
     * Removes only entries that match both the id and the exact listener instance, walking
     * backwards so removals do not skip entries.
     */
    public void removeStatus(Long elementId, StatusListener listener) {
        for (int j = statusEntries.size() - 1; j >= 0; j--) {
            StatusEntry entry = statusEntries.get(j);

            if (entry.elementId.equals(elementId) && entry.listener == listener) {
                statusEntries.remove(j);
            }
        }
    }

    /**
     * A null id is only logged. The entry is still stored, but notifyStatus never reaches it.
     */
    public void addStatus(Long elementId, StatusListener listener, String tag) {
        if (elementId == null) {
            Log.d("AudioStatusController", "Add status elementId is null");
        }
        statusEntries.add(new StatusEntry(listener, elementId, tag));
    }

    /**
     * With mode 3 nothing is fetched: the prayer is marked downloaded with type 3 and its
     * listeners get status 3 at once. Otherwise the prayer's type is saved, a task with status 1
     * is queued, and the file is fetched to a ".part" path that DownloadCallback handles.
     */
    public void download(Long elementId, boolean showNotification, int downloadMode) {
        Prayer prayer = PrayerRepository.getPrayerForId(elementId);

        // streamed audio needs no file download
        if (downloadMode == 3) {
            prayer.setIsDownloaded(true);
            prayer.setDownloadType(downloadMode);
            PrayerRepository.insertOrUpdate(prayer);
            notifyStatus(3, elementId, new PlaybackProgress(0, getDuration(elementId)));
            return;
        }

        String url = String.format("http://www.prayer-media.example/audio/%d.mp3", prayer.getElementId());
        String folder = AudioFiles.getFolder(context, downloadMode);
        // With no folder for this mode, nothing is recorded or started and no listener is told.
        if (folder == null) {
            return;
        }

        prayer.setDownloadType(downloadMode);
        PrayerRepository.insertOrUpdate(prayer);

        // The folder is joined with no separator added. For folder "/a/audio/" and id 42 the path
        // is "/a/audio/42.mp3.part".
        String path = String.format("%1$s%2$d.mp3.part", folder, prayer.getElementId());
        Log.d("AudioStatusController", "Start downloading file to path " + path);

        // Because the task is registered before the download starts, getStatusInfo reports status
        // 1 for this prayer until onComplete removes the task.
        DownloadTask dt = new DownloadTask(1);
        dt.prayer = prayer;
        downloadTasks.add(dt);
        downloader.download(url, path, new DownloadCallback(dt, showNotification));
        notifyStatus(1, elementId, null);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * Marks every prayer in the price info as owned and saves them in one call. Then each prayer's
     * listeners get status 13 with its audio size.
     */
    public void markOwnedPrayers(PriceInfo priceInfo) {
        for (int i = 0; i < priceInfo.getPrayers().size(); i++) {
            priceInfo.getPrayers().get(i).setIsOwner(true);
        }

        PrayerRepository.insertOrUpdate(priceInfo.getPrayers());

        for (int i = 0; i < priceInfo.getPrayers().size(); i++) {
            Prayer prayer = priceInfo.getPrayers().get(i);
            notifyStatus(13, prayer.getElementId(), prayer.getAudioSize());
        }
    }

    /**
     * Passes the current id itself, so the stop sequence runs whenever this is called, even with
     * -1 when nothing is current.
     */
    public void stopCurrentPlayback(boolean pausePlayback) {
        stopIfCurrent(currentElementId, pausePlayback, false);
    }

    /**
     * The position is recorded and sent before the player pauses, so listeners get the position at
     * the moment of the call. The progress carries the player's own duration, not the stored one.
     */
    public void pause(boolean pausePlayback, boolean pauseDownload) {
        Log.d("AudioStatusController", "Pause Audio");
        notifyGlobalStatus(12);
        currentStatus = 12;

        positions.put(currentElementId, AudioController.getPosition());
        notifyStatus(12, currentElementId, new PlaybackProgress(AudioController.getPosition(), AudioController.getDuration()));

        AudioController.pause(pausePlayback, pauseDownload);
    }

    public double getPosition(Long elementId) {
        Double position = positions.get(elementId);
        if (position != null) {
            return position;
        }
        return 0;
    }

    /**
     * Reads the player directly rather than currentStatus, so anything not playing, including a
     * stopped player, reports 12.
     */
    public int getPlayerStatus() {
        if (AudioController.isPlaying()) {
            return 11;
        }

        return 12;
    }

    public void removeStatusListener(StatusListener listener) {
        for (int i = statusListeners.size() - 1; i >= 0; i--) {
            if (statusListeners.get(i) == listener) {
                statusListeners.remove(i);
            }
        }
    }

    public long getCurrentId() {
        return currentElementId;
    }

    /**
     * Scans the library query in order and returns the still-open cursor on the matching row; the
     * caller must close it. If no row matches, the cursor is closed and null is returned.
     */
    public Cursor findCursorFor(Long elementId) {
        Cursor cursor = queryPrayers();
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName)) == elementId) {
                    return cursor;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return null;
    }

    /**
     * Rows belong to the library registered for the app package and come in ORDER_NUMBER order,
     * which defines next and previous. The caller owns the cursor and must close it.
     */
    public Cursor queryPrayers() {
        Library l = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
        String sql = "SELECT * FROM PRAYER WHERE " + PrayerDao.Properties.LibraryId.columnName + " = " + l.getLibraryId() + " ORDER BY ORDER_NUMBER";

        return PrayerRepository.getPrayerDao().getDatabase().rawQuery(sql, null);
    }

    /**
     * Checks in priority order. An unknown prayer gives 10 and a zero audio size gives 9. An
     * active download gives its task status, and the current element gives currentStatus with
     * position and duration. An owned or free prayer with a playable source gives 3. After that a
     * free prayer gives 6, an owned one 13, and any other 5 with price details for every prayer
     * sharing its product id.
     */
    public StatusInfo getStatusInfo(Long elementId) {
        Prayer prayer = PrayerRepository.getPrayerForId(elementId);

        if (prayer == null) {
            return new StatusInfo(10, null);
        }

        if (prayer.getAudioSize() == 0) {
            return new StatusInfo(9, null);
        }

        int status = statusOfPrayer(prayer);
        if (status != 0) {
            return new StatusInfo(status, null);
        } else if (elementId.equals(currentElementId)) {
            return new StatusInfo(currentStatus, new PlaybackProgress(getPosition(currentElementId), getDuration(currentElementId)));
        } else if (prayer.getIsOwner() || prayer.getIsFree()) {
            int downloadType = prayer.getDownloadType();
            String filepath = AudioFiles.getPrimaryFilePath(context, prayer.getElementId(), downloadType);

            if (filepath == null || !new File(filepath).exists()) {
                filepath = AudioFiles.getFallbackFilePath(context, prayer.getElementId(), downloadType);
            }

            // A source counts as playable when a path was resolved and either the file exists or
            // streaming is chosen by the prayer's type or the saved setting. A null path fails
            // this check even when streaming.
            if (filepath != null && (new File(filepath).exists() ||
                    downloadType == 3 ||
                    settings.getDownloadMode() == 3)) {
                return new StatusInfo(3, new PlaybackProgress(getPosition(elementId), getDuration(elementId)));
            }
        }

        if (prayer.getIsFree()) {
            return new StatusInfo(6, prayer.getAudioSize());
        } else if (prayer.getIsOwner()) {
            return new StatusInfo(13, prayer.getAudioSize());
        }

        List<Prayer> prayers = PrayerRepository.getPrayerForProductId(prayer.getProductId());
        return new StatusInfo(5, new PriceInfo(prayer.getPrice(), prayer.getPriceCurrencyCode(),
                prayer.getPriceAmountMicros(), prayer.getAudioSize(), prayers));
    }

    public final Callback getPlaybackListener() {
        return playbackListener;
    }

    /**
     * Does nothing when no later element has status 3.
     */
    public void playNext(Long elementId) {
        Long nextId = findNextId(elementId);

        if (nextId != -1l) {
            playById(nextId);
        }

    }

    /**
     * Starts at the element's row and walks forward, counting steps, to the first element whose
     * status is 3. It moves the cursor back by that count before closing it. Returns -1 for input
     * -1 or when no later element qualifies. Example: for rows A, B, C where B is downloading and
     * C has status 3, starting from A returns C.
     */
    public Long findNextId(Long elementId) {
        if (elementId == -1l) {
            return -1l;
        }

        int position = 0;
        Cursor cursor = findCursorFor(elementId);
        while (cursor.moveToNext()) {
            position++;
            long apid = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
            StatusInfo statusInfo = getStatusInfo(apid);
            if (statusInfo.getStatus() == 3) {
                cursor.move(-position);
                cursor.close();
                return apid;
            }
        }
        cursor.move(-position);
        cursor.close();
        return -1l;
    }

    /**
     * True when a network is connected or still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void pauseAudio() {
        pause(true, false);
    }

    public void playById(Long elementId) {
        play(elementId, 0d, true);
    }

    /**
     * Replays the current element from the start if there is one. Otherwise it plays the first row
     * in library order whose status is 3, and does nothing if no row qualifies.
     */
    public void playFirstAvailable() {
        if (currentElementId != -1l) {
            playById(currentElementId);
        } else {
            Cursor cursor = queryPrayers();
            if (cursor.moveToFirst()) {
                do {
                    long apid = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));

                    StatusInfo statusInfo = getStatusInfo(apid);
                    if (statusInfo.getStatus() == 3) {
                        cursor.close();
                        playById(apid);
                        return;
                    }
                } while (cursor.moveToNext());
            } else {
                Log.d("AudioStatusController", "Error move to first position");
            }
            cursor.close();
        }
    }

    public void skipOrReplay(Long elementId) {
        // past the first 5% the current prayer restarts instead of going back
        if (AudioController.getPosition() * 100 / AudioController.getDuration() >= 5) {
            playById(elementId);
            return;
        }

        Long prevId = findPreviousId(elementId);

        if (prevId != -1l) {
            playById(prevId);
        }
    }

    /**
     * Mirror of findNextId, walking backwards and moving the cursor forward by the same count
     * before closing it.
     */
    public Long findPreviousId(Long elementId) {
        if (elementId == -1l) {
            return -1l;
        }

        int position = 0;
        Cursor cursor = findCursorFor(elementId);
        while (cursor.moveToPrevious()) {
            position++;
            long apid = cursor.getLong(cursor.getColumnIndex(PrayerDao.Properties.ElementId.columnName));
            StatusInfo statusInfo = getStatusInfo(apid);

            if (statusInfo.getStatus() == 3) {
                cursor.move(position);
                cursor.close();
                return apid;
            }
        }

        cursor.move(position);
        cursor.close();
        return -1l;
    }

    /**
     * Sends the freshly computed status of every prayer in the app's library to that prayer's
     * listeners. Nothing is sent if the library cannot be found.
     */
    public void loadStatuses() {
        Library library = LibraryRepository.getLibraryForPackageName(context.getPackageName());
        if (library == null) {
            Log.e("AudioStatusController", "Cannot find library " + context.getPackageName());
            return;
        }

        List<Prayer> prayers = PrayerRepository.getPrayersForLibrary(library.getLibraryId());

        for (Prayer prayer : prayers) {
            StatusInfo statusInfo = getStatusInfo(prayer.getElementId());
            notifyStatus(statusInfo.getStatus(), prayer.getElementId(), statusInfo.getData());
        }
    }

    /**
     * The Handler is created on the thread that builds the controller, so each 100 ms tick runs
     * its check on that thread's looper rather than on the timer thread.
     */
    private class ProgressTimerTask extends TimerTask {
        private Handler handler = new Handler();

        public ProgressTimerTask() {}

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AudioController.isPlaying()) {
                        double duration = AudioController.getDuration();
                        double position = AudioController.getPosition();

                        // Clamps an overshoot: position 120.3 with duration 120.0 sends 120.0.
                        if (duration - position < 0.0) {
                            position = duration;
                        }
                        PlaybackProgress playbackProgress = new PlaybackProgress(position, duration);
                        notifyStatus(11, currentElementId, playbackProgress);
                    }
                }
            });
        }
    }

    public class DownloadTask {
        public Prayer prayer;
        public int status;

        public DownloadTask(int status) {
            this.status = status;
        }
    }

    private class StatusEntry {
        public StatusListener listener;
        public Long elementId;
        public String tag;

        public StatusEntry(StatusListener listener, Long elementId, String tag) {
            this.listener = listener;
            this.elementId = elementId;
            this.tag = tag;
        }
    }

    public class DownloadProgress {
        private long downloaded;
        private long total;

        public DownloadProgress(long downloaded, long total) {
            this.downloaded = downloaded;
            this.total = total;
        }

        public long getDownloaded() {
            return downloaded;
        }

        public long getTotal() {
            return total;
        }
    }

    public class StatusInfo {
        private int status;
        private Object data;

        public StatusInfo(int status, Object data) {
            this.status = status;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getStatus() {
            return status;
        }
    }

    public class PlaybackProgress {
        private double position;
        private double duration;

        public PlaybackProgress(double position, double duration) {
            this.position = position;
            this.duration = duration;
        }

        public double getPosition() {
            return position;
        }

        public double getDuration() {
            return duration;
        }
    }

    /**
     * Receives the events for one DownloadTask. showNotification decides whether a finished
     * download posts a system notification.
     */
    public class DownloadCallback implements DownloadListener {

        private boolean showNotification;
        private DownloadTask task;

        public DownloadCallback(DownloadTask dt, boolean showNotification) {
            this.task = dt;
            this.showNotification = showNotification;
        }

        /**
         * Uses the BASS-based reader when the native library loaded and the file-based reader
         * otherwise. Returns -1 if the source cannot be prepared.
         */
        private double readDuration(String filepath) {
            DurationReader reader;
            if (BASS.isSuccessLoadLibrary()) {
                reader = new BassDurationReader();
            } else {
                reader = new FileDurationReader();
            }

            try {
                reader.prepareSource(filepath);
            } catch (IOException e) {
                return -1;
            }

            double duration = reader.getDuration();
            reader.release();
            return duration;
        }

        /**
         * Removing the task first lets getStatusInfo fall through to the file checks, so listeners
         * receive the status that follows the download. The element is then stopped if it is
         * current.
         */
        @Override
        public void onComplete() {
            downloadTasks.remove(task);
            StatusInfo statusInfo = getStatusInfo(task.prayer.getElementId());
            notifyStatus(statusInfo.status, task.prayer.getElementId(), statusInfo.data);
            stopIfCurrent(task.prayer.getElementId(), true, false);
        }

        /**
         * A dialog or toast appears only for the two known error codes and only while the activity
         * is resumed. In every case the prayer's type is reset to the saved "downloadMode" setting
         * (0 if unset), and its status is recomputed and sent.
         */
        @Override
        public void onError(int errorCode) {
            Log.e("AudioStatusController", "Error download audio:" + task.prayer.getTitle());

            MainActivity context = MainActivity.getInstance();

            if (context != null && context.isActivityResumed()) {
                if (errorCode == HttpDownloadTask.ERROR_NO_SPACE) {
                    context.showErrorDialog(R.string.message_not_enough_space_availabled);
                }
                if (errorCode == TypedHttpRequest.ERROR_OFFLINE) {
                    context.showToast(R.string.message_no_online);
                }
            }

            Prayer prayer = PrayerRepository.getPrayerForId(task.prayer.getElementId());
            prayer.setDownloadType(settings.get("downloadMode", 0));
            PrayerRepository.insertOrUpdate(prayer);
            StatusInfo statusInfo = getStatusInfo(task.prayer.getElementId());
            notifyStatus(statusInfo.getStatus(), task.prayer.getElementId(), statusInfo.getData());

        }

        /**
         * Free prayers report progress as status 7 and others as 8, carrying the bytes downloaded
         * and the total.
         */
        @Override
        public void onProgress(long total, long downloaded) {
            DownloadProgress progress = new DownloadProgress(downloaded, total);
            if (task.prayer.getIsFree()) {
                notifyStatus(7, task.prayer.getElementId(), progress);
            } else {
                notifyStatus(8, task.prayer.getElementId(), progress);
            }
        }

        /**
         * Moves the ".part" file into place at the fallback path for the prayer's type rather than
         * using filePath. It then records the latest audio version, the measured duration and the
         * downloaded flag.
         */
        @Override
        public void onFinished(String filePath) {
            String finalFilePath = AudioFiles.getFallbackFilePath(context, task.prayer.getElementId(), task.prayer.getDownloadType());
            String filePartPath = finalFilePath + ".part";
            new File(filePartPath).renameTo(new File(finalFilePath));

            Prayer prayer = PrayerRepository.getPrayerForId(task.prayer.getElementId());
            prayer.setLocalAudioVersion(prayer.getLatestAudioVersion());
            prayer.setAudioDuration(readDuration(finalFilePath));
            prayer.setIsDownloaded(true);

            PrayerRepository.insertOrUpdate(prayer);
            if (showNotification) {
                NotificationHelper.showNotification(context, context.getString(R.string.notification_update_audio), task.prayer.getTitle());
            }
        }
    }

    /**
     * The current id is captured first because auto-next can change currentElementId. The element
     * that ended is then rewound and sent status 3, and global listeners get the player's live
     * status.
     */
    private final Callback playbackListener = new Callback() {
        @Override
        public void call(Object data) {
            Long elementId = currentElementId;
            if (settings.get("playAutoNext", false)) {
                Long nextElementId = findNextId(currentElementId);
                if (nextElementId != -1l) {
                    playById(nextElementId);
                } else {
                    stopCurrentPlayback(true);
                }
            } else {
                stopCurrentPlayback(true);
            }

            positions.put(elementId, 0d);
            notifyStatus(3, elementId, new PlaybackProgress(0, getDuration(elementId)));
            notifyGlobalStatus(getPlayerStatus());
        }
    };

    public interface StatusListener {
        void onStatusChanged(StatusInfo statusInfo);
    }

}
