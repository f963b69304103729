package com.gartalia.vrlauncher.datadao;

import android.content.Context;

import com.gartalia.vrlauncher.StoreApplication;

/**
 * Opens the app's database once, on the application context, and hands out its DAOs.
 */
public class DataBaseManager {

    private static final String DB_NAME = "vrstore.db";

    private static DataBaseManager instance;

    private final Context context;
    private final DaoSession daoSession;

    private DataBaseManager(Context context) {
        this.context = context;
        // On a schema version change, greenDAO's DevOpenHelper drops and recreates all tables, so
        // stored records are lost.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        // Opened writable when the manager is built; every DAO comes from this one session.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    /** A new application context (a new process) opens the database again. */
    public static synchronized DataBaseManager getInstance() {
        // Compared by reference, so only a different application context object opens the database
        // again.
        if (instance == null || instance.context != StoreApplication.appContext) {
            instance = new DataBaseManager(StoreApplication.appContext);
        }
        return instance;
    }

    public PlayRecordDao getPlayRecordDao() {
        return daoSession.getPlayRecordDao();
    }

    public GalleryRecordDao getGalleryRecordDao() {
        return daoSession.getGalleryRecordDao();
    }

    public SearchHisRecordDao getSearchHisDao() {
        return daoSession.getSearchHisRecordDao();
    }
}
