package ru.brarevel.library.helpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.brarevel.library.LibraryApplication;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.LibraryRepository;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.PrayerRepository;
import ru.brarevel.library.database.Section;
import ru.brarevel.library.database.SectionRepository;

/**
 * Collects the store product ids of this app's library, for asking the store their prices.
 */
public class ProductIdLoader {

    public static class Result {
        public List<String> prayerProductIds;
        public List<String> sectionProductIds;
        public List<String> extraProductIds;
    }

    /**
     * Distinct non-empty product ids of the paid prayers and paid sections of this app's library;
     * the extra ids hold the library's own product id. Null when the library is not in the
     * database.
     */
    public static Result load() {
        Library library = LibraryRepository.getLibraryForPackageName(LibraryApplication.getAppPackage());
        if (library == null) {
            return null;
        }

        Set<String> prayerIds = new LinkedHashSet<>();
        for (Prayer prayer : PrayerRepository.getPrayersForLibrary(library.getLibraryId())) {
            if (!Boolean.TRUE.equals(prayer.getIsFree())) {
                addId(prayerIds, prayer.getProductId());
            }
        }

        Set<String> sectionIds = new LinkedHashSet<>();
        for (Section section : SectionRepository.getSectionsForLibrary(library.getLibraryId())) {
            if (!Boolean.TRUE.equals(section.getIsFree())) {
                addId(sectionIds, section.getProductId());
            }
        }

        Set<String> extraIds = new LinkedHashSet<>();
        addId(extraIds, library.getProductId());

        Result result = new Result();
        result.prayerProductIds = new ArrayList<>(prayerIds);
        result.sectionProductIds = new ArrayList<>(sectionIds);
        result.extraProductIds = new ArrayList<>(extraIds);
        return result;
    }

    private static void addId(Set<String> ids, String productId) {
        if (productId != null && !productId.isEmpty()) {
            ids.add(productId);
        }
    }
}
