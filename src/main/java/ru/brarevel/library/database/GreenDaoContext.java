package ru.brarevel.library.database;

import android.content.Context;

/**
 * The app's one database ("library-db") and its DAO session.
 */
public class GreenDaoContext {
    private static final String DATABASE_NAME = "library-db";

    private static DaoMaster.OpenHelper helper;
    private static DaoSession daoSession;

    /**
     * Opens the database. A session opened before is released first, so every application
     * instance works on its own database.
     */
    public static synchronized void init(Context context) {
        release();
        helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DATABASE_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized void release() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized DaoSession getDaoSession() {
        return daoSession;
    }
}
