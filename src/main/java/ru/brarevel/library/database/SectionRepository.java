/*
 * Static access to Section rows through the SectionDao of GreenDaoContext's session. It looks up
 * sections by key, by library and by product id, with the lists sorted by ascending OrderNumber.
 * It also saves one section or a whole list with insert-or-replace. A null library or product id
 * returns an empty list without a query.
 */
package ru.brarevel.library.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and saves of sections.
 */
public class SectionRepository {

    private static SectionDao getSectionDao() {
        return GreenDaoContext.getDaoSession().getSectionDao();
    }

    public static Section getSectionForId(Long groupId) {
        return getSectionDao().load(groupId);
    }

    public static List<Section> getSectionsForLibrary(Long libraryId) {
        if (libraryId == null) {
            return new ArrayList<>();
        }
        return getSectionDao().queryBuilder()
                .where(SectionDao.Properties.LibraryId.eq(libraryId))
                .orderAsc(SectionDao.Properties.OrderNumber)
                .list();
    }

    /**
     * Sections sold under a product id; an empty list for a null id.
     */
    public static List<Section> getSectionForProductId(String productId) {
        if (productId == null) {
            return new ArrayList<>();
        }
        return getSectionDao().queryBuilder()
                .where(SectionDao.Properties.ProductId.eq(productId))
                .orderAsc(SectionDao.Properties.OrderNumber)
                .list();
    }

    public static void insertOrUpdate(Section section) {
        // Replaces the row with the same groupId; a section with a null groupId is inserted and
        // gets the key SQLite assigns.
        getSectionDao().insertOrReplace(section);
    }

    public static void insertOrUpdate(List<Section> sections) {
        // The whole list is written inside one transaction.
        getSectionDao().insertOrReplaceInTx(sections);
    }
}
