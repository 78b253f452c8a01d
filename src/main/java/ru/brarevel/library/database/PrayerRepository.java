/*
 * Static queries and saves for prayer rows, each made through the PrayerDao of the session that
 * GreenDaoContext returns. Lookups by library, section or product id return rows sorted by
 * ascending OrderNumber. A null id returns an empty list, or null, without querying the database.
 * Saves use insert-or-replace, so a prayer whose key already exists overwrites the stored row.
 */
package ru.brarevel.library.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and saves of prayers.
 */
public class PrayerRepository {

    /**
     * Looked up from GreenDaoContext's session on every call; nothing is cached here.
     */
    public static PrayerDao getPrayerDao() {
        return GreenDaoContext.getDaoSession().getPrayerDao();
    }

    public static Prayer getPrayerForId(Long elementId) {
        return getPrayerDao().load(elementId);
    }

    /**
     * Prayers of a library in list order.
     */
    public static List<Prayer> getPrayersForLibrary(Long libraryId) {
        if (libraryId == null) {
            return new ArrayList<>();
        }
        return getPrayerDao().queryBuilder()
                .where(PrayerDao.Properties.LibraryId.eq(libraryId))
                .orderAsc(PrayerDao.Properties.OrderNumber)
                .list();
    }

    /**
     * Matches prayers whose GroupId column equals the given value; Section rows use a groupId of
     * the same name as their key.
     */
    public static List<Prayer> getPrayersForSection(Long groupId) {
        if (groupId == null) {
            return new ArrayList<>();
        }
        return getPrayerDao().queryBuilder()
                .where(PrayerDao.Properties.GroupId.eq(groupId))
                .orderAsc(PrayerDao.Properties.OrderNumber)
                .list();
    }

    /**
     * Prayers sold under a product id; an empty list for a null id.
     */
    public static List<Prayer> getPrayerForProductId(String productId) {
        if (productId == null) {
            return new ArrayList<>();
        }
        return getPrayerDao().queryBuilder()
                .where(PrayerDao.Properties.ProductId.eq(productId))
                .orderAsc(PrayerDao.Properties.OrderNumber)
                .list();
    }

    /**
     * The first prayer of a library in list order, or null.
     */
    public static Prayer getFirstPrayerForLibrary(Long libraryId) {
        if (libraryId == null) {
            return null;
        }
        // limit(1) has the database return at most the single row with the lowest OrderNumber; an
        // empty result gives null below.
        List<Prayer> prayers = getPrayerDao().queryBuilder()
                .where(PrayerDao.Properties.LibraryId.eq(libraryId))
                .orderAsc(PrayerDao.Properties.OrderNumber)
                .limit(1)
                .list();
        return prayers.isEmpty() ? null : prayers.get(0);
    }

    public static void insertOrUpdate(Prayer prayer) {
        getPrayerDao().insertOrReplace(prayer);
    }

    /**
     * insertOrReplaceInTx writes the whole list inside one transaction.
     */
    public static void insertOrUpdate(List<Prayer> prayers) {
        getPrayerDao().insertOrReplaceInTx(prayers);
    }
}
