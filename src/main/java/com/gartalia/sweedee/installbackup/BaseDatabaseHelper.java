package com.gartalia.sweedee.installbackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One table of installed apps, keyed by package name.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "installed_app";

    /**
     * dbName picks the database file, so each name has its own installed_app table.
     */
    public BaseDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // packageName is the primary key, so the table holds one row per package.
        db.execSQL("CREATE TABLE " + TABLE + " (packageName TEXT PRIMARY KEY, appId TEXT, type INTEGER, category INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized, like delete and queryAll, so calls through this helper do not interleave.
     */
    public synchronized void insertOrReplace(InstalledAppManager.InstalledApp app) {
        ContentValues values = new ContentValues();
        values.put("packageName", app.packageName);
        values.put("appId", app.appId);
        values.put("type", app.type);
        values.put("category", app.category);
        // CONFLICT_REPLACE overwrites the row of the same package instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String packageName) {
        getWritableDatabase().delete(TABLE, "packageName = ?", new String[]{packageName});
    }

    public synchronized ArrayList<InstalledAppManager.InstalledApp> queryAll() {
        ArrayList<InstalledAppManager.InstalledApp> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                InstalledAppManager.InstalledApp app = new InstalledAppManager.InstalledApp();
                app.packageName = c.getString(c.getColumnIndex("packageName"));
                app.appId = c.getString(c.getColumnIndex("appId"));
                app.type = c.getInt(c.getColumnIndex("type"));
                app.category = c.getInt(c.getColumnIndex("category"));
                list.add(app);
            }
        } finally {
            // Closed even when reading a row throws.
            c.close();
        }
        return list;
    }
}
