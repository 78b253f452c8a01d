/*
 * Fetches the server's catalogue with TypedHttpRequest and merges it into the local database in
 * one transaction, on the main thread where the listener runs. Libraries, sections and prayers
 * whose ids are not yet stored are inserted with defaults, and each new library is highlighted;
 * stored libraries and sections are left as they are. Stored prayers take over the server's latest
 * audio version, and those whose downloaded audio is older than it are gathered into an
 * UpdateResult. The two callbacks then report that list and whether anything was inserted.
 */
package ru.brarevel.library.helpers;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.database.GreenDaoContext;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;
import ru.brarevel.library.http.TypedHttpRequest;

/**
 * Compares the server's catalogue with the database at start: adds new libraries (marked new),
 * sections and prayers, takes over the latest audio versions and reports downloaded audio that
 * has a newer version.
 */
public class UpdateChecker {
    private static final String CATALOGUE_URL =
            "http://search-service.example/api/v1/methods/catalogue.json?platform=android";

    public static class UpdateResult {
        /** Downloaded prayers whose audio has a newer version on the server. */
        public List<Prayer> prayers;
    }

    /** Body of the catalogue request: {"data": catalogue}. */
    public static class ResponseInfo implements TypedHttpRequest.ResponseInfo<DataInitializer.Catalogue> {
        private DataInitializer.Catalogue data;

        @Override
        public DataInitializer.Catalogue getData() {
            return data;
        }
    }

    private final LibraryApplication application;

    public UpdateChecker(LibraryApplication application) {
        this.application = application;
    }

    /**
     * Asks the server for its catalogue. On success updated receives an UpdateResult, and restore
     * is called (with null) when anything new was added. On an error nothing is called.
     */
    public void check(final Activity activity, final Callback updated, final Callback restore) {
        // The activity is used when given, else the application; TypedHttpRequest keeps only the
        // application context of either.
        TypedHttpRequest<DataInitializer.Catalogue> request =
                new TypedHttpRequest<>(activity != null ? activity : application, ResponseInfo.class);
        request.execute(CATALOGUE_URL, new TypedHttpRequest.ResponseListener<DataInitializer.Catalogue>() {
            @Override
            public void onSuccess(DataInitializer.Catalogue catalogue) {
                // Apply below needs the DAO session; without it, or with an invalid catalogue,
                // nothing is changed and neither callback runs.
                if (!catalogue.isValid() || GreenDaoContext.getDaoSession() == null) {
                    Log.e("UpdateChecker", "Catalogue of the server is empty");
                    return;
                }
                Changes changes = apply(catalogue);
                // The database is already updated at this point; only the callbacks are skipped
                // when the activity has gone away.
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                // Updated is called after every successful merge, even with an empty list, while
                // restore is called only after an insert.
                updated.call(changes.result);
                if (changes.anythingNew) {
                    restore.call(null);
                }
            }

            @Override
            public void onProgress(long progress, long size) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int errorCode) {
                Log.i("UpdateChecker", "Update check failed with code " + errorCode);
            }
        });
    }

    /**
     * What one merge found: the prayers to report and whether any row was inserted.
     */
    private static class Changes {
        UpdateResult result = new UpdateResult();
        boolean anythingNew;
    }

    private Changes apply(final DataInitializer.Catalogue catalogue) {
        final Changes changes = new Changes();
        changes.result.prayers = new ArrayList<>();

        // All inserts and updates of one catalogue run inside a single greenDAO transaction.
        GreenDaoContext.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (Library library : catalogue.libraries) {
                    // Entries without an id are skipped, and a library already stored is never
                    // overwritten.
                    if (library.getLibraryId() != null && LibraryRepository.getLibraryForId(library.getLibraryId()) == null) {
                        DataInitializer.withDefaults(library);
                        library.setHighlighted(true);
                        LibraryRepository.insertOrUpdate(library);
                        changes.anythingNew = true;
                    }
                }

                for (Section section : catalogue.sections) {
                    if (section.getGroupId() != null && SectionRepository.getSectionForId(section.getGroupId()) == null) {
                        SectionRepository.insertOrUpdate(DataInitializer.withDefaults(section));
                        changes.anythingNew = true;
                    }
                }

                for (Prayer serverPrayer : catalogue.prayers) {
                    if (serverPrayer.getElementId() == null) {
                        continue;
                    }
                    Prayer prayer = PrayerRepository.getPrayerForId(serverPrayer.getElementId());
                    if (prayer == null) {
                        PrayerRepository.insertOrUpdate(DataInitializer.withDefaults(serverPrayer));
                        changes.anythingNew = true;
                        continue;
                    }

                    // A null version from the server keeps the stored one.
                    if (serverPrayer.getLatestAudioVersion() != null) {
                        prayer.setLatestAudioVersion(serverPrayer.getLatestAudioVersion());
                        prayer.update();
                    }
                    // This is checked for every stored prayer, so one whose version was raised by
                    // an earlier check but not yet downloaded again is still reported.
                    if (hasNewerAudio(prayer)) {
                        changes.result.prayers.add(prayer);
                    }
                }
            }
        });
        return changes;
    }

    /**
     * True for audio downloaded to the device (internal memory or SD card) whose version is older
     * than the latest one.
     */
    private static boolean hasNewerAudio(Prayer prayer) {
        Integer downloadType = prayer.getDownloadType();
        // Missing versions count as 0: with local null and latest 3 the test is 0 < 3, so a
        // downloaded prayer is reported, while with both null it is not.
        int local = prayer.getLocalAudioVersion() == null ? 0 : prayer.getLocalAudioVersion();
        int latest = prayer.getLatestAudioVersion() == null ? 0 : prayer.getLatestAudioVersion();
        // Download types 1 and 2 are internal memory and SD card; type 3, online, is left out.
        return Boolean.TRUE.equals(prayer.getIsDownloaded())
                && downloadType != null && (downloadType == 1 || downloadType == 2)
                && local < latest;
    }
}
