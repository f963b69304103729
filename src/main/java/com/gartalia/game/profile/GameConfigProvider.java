package com.gartalia.game.profile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The per-game stereo configs, at GameConfigTable.CONTENT_URI. One row per package: a second
 * insert for the same package replaces the first.
 */
public class GameConfigProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only this one URI pattern is registered; table() turns every other URI away.
        uriMatcher.addURI(GameConfigTable.AUTHORITY, GameConfigTable.PATH, GameConfigTable.AUTHORITY_CODE);
    }

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    private String table(Uri uri) {
        // Every operation calls this first, so an unmatched URI always throws
        // IllegalArgumentException before any database work.
        if (uriMatcher.match(uri) != GameConfigTable.AUTHORITY_CODE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return GameConfigTable.TABLE_NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return dbHelper.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Because of the package column's REPLACE clause, inserting a known package deletes the
        // old row and adds a new one with a new row id.
        long rowId = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, args);
        // Observers hear only of updates that touched at least one row.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes notify no observers.
        return dbHelper.getWritableDatabase().delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "gameconfig.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE ON CONFLICT REPLACE on the package column is what keeps one row per package.
            db.execSQL("CREATE TABLE " + GameConfigTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GameConfigTable.PACKAGE_NAME + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + GameConfigTable.PACKAGE_VERSION + " INTEGER, "
                    + GameConfigTable.UPDATE_AT + " INTEGER, "
                    + GameConfigTable.JSONSTR + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
