/*
 * Content provider over one SQLite table with mobile and msg text columns. onCreate only builds
 * the helper. query opens the database, accepts just the userLoginInfo URI and runs a plain table
 * query with the caller's arguments. insert, update, delete and getType do nothing and return null
 * or 0.
 */
package com.gartalia.vrlauncher.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class UserLoginInfoProvider extends ContentProvider {
	private static String tag = UserLoginInfoProvider.class.getSimpleName();

	private static String authority = "com.gartalia.boxlauncher";
	/**
	 * Only authority plus ".userLoginInfoProvider" with path "userLoginInfo" maps to code 1; any
	 * other URI gives NO_MATCH and query throws IllegalArgumentException.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(authority + ".userLoginInfoProvider", "userLoginInfo", 1);
	}

	private UserLoginInfoDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Building the helper does not open the file; SQLiteOpenHelper opens it and runs onCreate
		// to make the table at the first getWritableDatabase call in query.
		this.dbHelper = new UserLoginInfoDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// If opening fails, query returns a null cursor instead of throwing, so callers must
			// check for null.
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			return null;
		}
		switch (uriMatcher.match(uri)) {
		case 1:
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(UserLoginInfoContract.tableName);
			// No groupBy or having; projection, selection, arguments and sort order pass straight
			// from the caller.
			cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	private static class UserLoginInfoDbHelper extends SQLiteOpenHelper {

		public UserLoginInfoDbHelper(Context context) {
			// Database version 1; raising it triggers onUpgrade, which drops and recreates the
			// table and discards stored rows.
			super(context, "UserLoginInfo.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		private void createTable(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE ").append(UserLoginInfoContract.tableName).append(" (").append(UserLoginInfoContract.mobileColumn)
					.append(" VARCHAR,").append(UserLoginInfoContract.msgColumn).append(" VARCHAR");
			sb.append(");");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + UserLoginInfoContract.tableName);
			createTable(db);
		}
	}
}
