/*
 * Static helpers over the Library table, each fetching the DAO from the shared session on every
 * call and keeping no state of its own. They look a library up by package name or id, list all
 * libraries by order number, count highlighted rows, and upsert one row.
 */
package ru.brarevel.library.database;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Queries and saves of libraries.
 */
public class LibraryRepository {

    private static LibraryDao getLibraryDao() {
        return GreenDaoContext.getDaoSession().getLibraryDao();
    }

    public static Library getLibraryForPackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        // limit(1) keeps only the first match, so duplicate package names still yield a single
        // row, and no match yields null.
        List<Library> libraries = getLibraryDao().queryBuilder()
                .where(LibraryDao.Properties.PackageName.eq(packageName))
                .limit(1)
                .list();
        return libraries.isEmpty() ? null : libraries.get(0);
    }

    public static Library getLibraryForId(Long libraryId) {
        return getLibraryDao().load(libraryId);
    }

    public static List<Library> getAllLibraries() {
        return getLibraryDao().queryBuilder()
                .orderAsc(LibraryDao.Properties.OrderNumber)
                .list();
    }

    /**
     * How many libraries are marked new (highlighted) among the free or the paid ones; a null
     * flag counts both.
     */
    public static int getNewLibrariesCount(Boolean isFree) {
        QueryBuilder<Library> builder = getLibraryDao().queryBuilder()
                .where(LibraryDao.Properties.Highlighted.eq(true));
        if (isFree != null) {
            builder.where(LibraryDao.Properties.IsFree.eq(isFree));
        }
        return (int) builder.count();
    }

    public static void insertOrUpdate(Library library) {
        // insertOrReplace writes the whole row, so a row with the same key is overwritten rather
        // than merged.
        getLibraryDao().insertOrReplace(library);
    }
}
