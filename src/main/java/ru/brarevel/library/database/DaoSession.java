/*
 * Builds one session from the master's config map. Each of the three DAO configs is cloned and
 * given its own identity scope of the requested type. Each config is then wrapped in a DAO that
 * holds this session and registered under its entity class, so the base session can find the right
 * DAO for any of the three entities. clear only empties the identity-scope caches; it leaves the
 * database rows as they are.
 */
package ru.brarevel.library.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session; entities loaded through it are attached to it.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig libraryDaoConfig;
    private final DaoConfig sectionDaoConfig;
    private final DaoConfig prayerDaoConfig;

    private final LibraryDao libraryDao;
    private final SectionDao sectionDao;
    private final PrayerDao prayerDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared map and from other
        // sessions. If LibraryDao was never registered, get returns null and the clone call
        // throws.
        libraryDaoConfig = daoConfigMap.get(LibraryDao.class).clone();
        libraryDaoConfig.initIdentityScope(type);

        sectionDaoConfig = daoConfigMap.get(SectionDao.class).clone();
        sectionDaoConfig.initIdentityScope(type);

        prayerDaoConfig = daoConfigMap.get(PrayerDao.class).clone();
        prayerDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, which LibraryDao passes to every entity it attaches.
        libraryDao = new LibraryDao(libraryDaoConfig, this);
        sectionDao = new SectionDao(sectionDaoConfig, this);
        prayerDao = new PrayerDao(prayerDaoConfig, this);

        // Session-level calls given a Library, Section or Prayer object look up the DAO by that
        // object's class.
        registerDao(Library.class, libraryDao);
        registerDao(Section.class, sectionDao);
        registerDao(Prayer.class, prayerDao);
    }

    /**
     * After this, later loads build new objects instead of returning cached ones.
     */
    public void clear() {
        libraryDaoConfig.clearIdentityScope();
        sectionDaoConfig.clearIdentityScope();
        prayerDaoConfig.clearIdentityScope();
    }

    public LibraryDao getLibraryDao() {
        return libraryDao;
    }

    public SectionDao getSectionDao() {
        return sectionDao;
    }

    public PrayerDao getPrayerDao() {
        return prayerDao;
    }
}
