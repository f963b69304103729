/*
 * Central schema entry point for four tables: play records, control configs, search history and
 * gallery records. createAllTables and dropAllTables call each DAO's static DDL method in the same
 * order. OpenHelper creates every table when the database is first made; DevOpenHelper answers any
 * version change by dropping and recreating them, which loses all stored rows. The constructor
 * registers the four DAO classes so their configurations end up in daoConfigMap, which newSession
 * hands to each DaoSession.
 */
package com.gartalia.vrlauncher.datadao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Evaluates to 1004; opening a database stored at a different version, such as 1003, makes
     * SQLiteOpenHelper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1000 + 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PlayRecordDao.createTable(db, ifNotExists);
        ControlConfigDao.createTable(db, ifNotExists);
        SearchHisRecordDao.createTable(db, ifNotExists);
        GalleryRecordDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PlayRecordDao.dropTable(db, ifExists);
        ControlConfigDao.dropTable(db, ifExists);
        SearchHisRecordDao.dropTable(db, ifExists);
        GalleryRecordDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so a table missing from the old schema does not make the drop fail
            // before onCreate rebuilds everything.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Every DAO class must be registered here, because DaoSession looks up each configuration by
     * class and clones it.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PlayRecordDao.class);
        registerDaoClass(ControlConfigDao.class);
        registerDaoClass(SearchHisRecordDao.class);
        registerDaoClass(GalleryRecordDao.class);
    }
    
    public DaoSession newSession() {
        // A Session identity scope caches loaded entities by key, so loading the same key twice in
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
