/*
 * Seeds the greenDAO database with the catalogue bundled in the app's assets. initialize runs the
 * work on a new thread and posts an InitResult back to the main looper. initializeNow skips
 * loading when the appInitialzed flag is set and libraries exist. Otherwise it parses the JSON
 * with Gson into a Catalogue, checks it and stores it, with withDefaults filling missing flags and
 * numbers. The flag is set only after the store succeeds, and failures are logged and reported as
 * success false.
 */
package ru.brarevel.library.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.brarevel.library.database.GreenDaoContext;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;

/**
 * Fills the database from the bundled catalogue (assets/catalogue.json) on the first start.
 */
public class DataInitializer {
    private static final String CATALOGUE_ASSET = "catalogue.json";

    /**
     * success is true when data was already present or has just been loaded; restore is true only
     * on the run that loaded it.
     */
    public static class InitResult {
        public boolean success;
        public boolean restore;

        public InitResult(boolean success, boolean restore) {
            this.success = success;
            this.restore = restore;
        }
    }

    /**
     * The catalogue of all libraries, as in assets/catalogue.json and the server's
     * catalogue.json: sections and prayers name their library (and section) by id.
     */
    public static class Catalogue {
        public List<Library> libraries;
        public List<Section> sections;
        public List<Prayer> prayers;

        /**
         * Libraries must be non-empty, while sections and prayers only need to be present, so
         * empty lists pass.
         */
        public boolean isValid() {
            return libraries != null && !libraries.isEmpty() && sections != null && prayers != null;
        }
    }

    /**
     * Works on a background thread and posts an InitResult to the main thread. On the first run
     * (appInitialzed not set, or no libraries) the catalogue is loaded and a restore of purchases
     * is asked for; later runs only report success. A catalogue that cannot be read or stored
     * gives success false.
     */
    public static void initialize(final Context context, final Callback callback) {
        // Only the application context is kept for the background work, not the caller's context.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final InitResult result = initializeNow(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the callback must not be null.
                        callback.call(result);
                    }
                });
            }
        }, "DataInitializer").start();
    }

    private static InitResult initializeNow(Context context) {
        PrayerStorage storage = new PrayerStorage(context);
        try {
            // The flag alone isn't enough: if the Library table is empty, the catalogue is loaded
            // again.
            if (storage.get("appInitialzed", false) && !LibraryRepository.getAllLibraries().isEmpty()) {
                return new InitResult(true, false);
            }

            Catalogue catalogue = readCatalogue(context);
            // Gson returns null for an empty asset, and isValid rejects a catalogue without
            // libraries or with missing lists.
            if (catalogue == null || !catalogue.isValid()) {
                Log.e("DataInitializer", "The bundled catalogue is empty or broken");
                return new InitResult(false, false);
            }
            store(catalogue);
            // Set only after store returns, so an exception during the store leaves the flag unset
            // and the next run tries again.
            storage.put("appInitialzed", true);
            return new InitResult(true, true);
        } catch (Exception e) {
            Log.e("DataInitializer", "Cannot load the bundled catalogue", e);
            return new InitResult(false, false);
        }
    }

    private static Catalogue readCatalogue(Context context) throws Exception {
        // Closing in finally releases the asset even when parsing throws; the reader only wraps
        // this stream.
        InputStream stream = context.getAssets().open(CATALOGUE_ASSET);
        try {
            Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            // Gson fills the lists from the JSON keys libraries, sections and prayers and matches
            // entity fields by name; unknown keys are ignored.
            return new Gson().fromJson(reader, Catalogue.class);
        } finally {
            stream.close();
        }
    }

    private static void store(final Catalogue catalogue) {
        // runInTx makes all three writes one transaction, so an exception in any of them rolls
        // back the whole catalogue.
        GreenDaoContext.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (Library library : catalogue.libraries) {
                    // Libraries are saved one at a time; sections and prayers are defaulted in
                    // place and then saved as whole lists.
                    LibraryRepository.insertOrUpdate(withDefaults(library));
                }
                for (Section section : catalogue.sections) {
                    withDefaults(section);
                }
                // Keys come from the catalogue; insert-or-replace overwrites an existing section
                // with the same groupId.
                SectionRepository.insertOrUpdate(catalogue.sections);
                for (Prayer prayer : catalogue.prayers) {
                    withDefaults(prayer);
                }
                PrayerRepository.insertOrUpdate(catalogue.prayers);
            }
        });
    }

    /**
     * Fills the flags and numbers a catalogue entry may leave out, since the app reads them as
     * primitives.
     */
    static Library withDefaults(Library library) {
        // An entry with no isFree counts as free; version and orderNumber default to 0.
        if (library.getIsFree() == null) library.setIsFree(true);
        if (library.getIsOwner() == null) library.setIsOwner(false);
        if (library.getHighlighted() == null) library.setHighlighted(false);
        if (library.getIsHaveGroups() == null) library.setIsHaveGroups(false);
        if (library.getGroupsWhenPurchased() == null) library.setGroupsWhenPurchased(false);
        if (library.getOrderNumber() == null) library.setOrderNumber(0);
        if (library.getVersion() == null) library.setVersion(0);
        return library;
    }

    static Section withDefaults(Section section) {
        if (section.getIsFree() == null) section.setIsFree(true);
        if (section.getIsOwner() == null) section.setIsOwner(false);
        if (section.getIsGroupInvisible() == null) section.setIsGroupInvisible(false);
        if (section.getOrderNumber() == null) section.setOrderNumber(0);
        return section;
    }

    /**
     * Example: a prayer entry with none of these fields leaves here free, not owned, not
     * highlighted, not downloaded, with downloadType 0, both audio versions 0, audioSize 0.0 and
     * orderNumber 0.
     */
    static Prayer withDefaults(Prayer prayer) {
        if (prayer.getIsFree() == null) prayer.setIsFree(true);
        if (prayer.getIsOwner() == null) prayer.setIsOwner(false);
        if (prayer.getHighlighted() == null) prayer.setHighlighted(false);
        if (prayer.getIsDownloaded() == null) prayer.setIsDownloaded(false);
        if (prayer.getDownloadType() == null) prayer.setDownloadType(0);
        if (prayer.getLocalAudioVersion() == null) prayer.setLocalAudioVersion(0);
        if (prayer.getLatestAudioVersion() == null) prayer.setLatestAudioVersion(0);
        if (prayer.getAudioSize() == null) prayer.setAudioSize(0.0);
        if (prayer.getOrderNumber() == null) prayer.setOrderNumber(0);
        return prayer;
    }
}
