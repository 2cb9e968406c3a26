/*
 * Lazily builds one process-wide greenDAO session over the database file named by DB_NAME and
 * hands it out, together with the application's cache directory. Both depend on GDApp.app, so
 * getInstance must not be called before that field is set.
 */
package com.pelnolio.utils;

import com.pelnolio.GDApp;
import com.pelnolio.greendao.gen.DaoMaster;
import com.pelnolio.greendao.gen.DaoSession;

import java.io.File;

/**
 * The app's local caches: the greenDAO database (saved accounts, map tiles) and the cache
 * directory.
 */
public class CacheManager {

    private static final String DB_NAME = "pelnolio.db";

    private static CacheManager instance;

    private final DaoSession daoSession;

    private CacheManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(GDApp.app, DB_NAME);
        // The database is opened writable in the constructor, on whichever thread makes the first
        // getInstance call.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized so that concurrent first calls create only one helper and one session.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public File getCacheDir() {
        return GDApp.app.getCacheDir();
    }
}
