/*
 * Exposes one stored login record through a ContentProvider backed by an SQLite table in user.db.
 * Only the userinfo path under its authority is matched, and any other URI throws
 * IllegalArgumentException. Query, update and delete ignore the caller's selection and target the
 * single row whose user key is 100. Insert acts as an upsert: it queries that row first, then
 * inserts a new row with user set to 100 or updates the existing one. Successful inserts and
 * row-changing updates notify observers of the URI, but deletes do not.
 */
package com.gartalia.user.member.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class LoginProvider extends ContentProvider {
	private DbHelper dbHelper;
	
	private static final UriMatcher uriMatcher;
	
	/**
	 * These fixed fields are the filter each operation uses; the selection and args parameters
	 * passed by callers are never read.
	 */
	final String selection = "user=?";
	final String[] selectionArgs = new String[]{ String.valueOf(100)};
	
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.gartalia.boxlauncher.userProvider", "userinfo", 102);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteDatabase db;
		try{
			// If the database cannot be opened, query returns null instead of throwing.
			db = dbHelper.getWritableDatabase();
		}catch(Exception ex){
			return null;
		}
		Cursor c = null; 
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch(uriMatcher.match(uri)){
			case 102:
				qb.setTables("userTable");
				c = qb.query(db, null, this.selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		SQLiteDatabase db;
		try{
			// When the database cannot be opened, nothing is written and the URI comes back
			// unchanged; delete and update return 0 in the same case.
			db = dbHelper.getWritableDatabase();
		}catch(Exception ex){
			return uri;
		}
		long rowId = 0;
		switch(uriMatcher.match(uri)){
			case 102:
				Cursor c = null; 
				boolean needInsert = false;
				try {
					c = query(uri, null, null, null, null);
					// No existing login row is indicated either by a null cursor or by an empty
					// result.
					if (c == null || !c.moveToFirst() || c.getCount() <= 0) {
						needInsert = true;
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				if (needInsert) {
					// 插入当前用户
					ContentValues contentValues = null;
					if (values != null) {
						// Copying leaves the caller's ContentValues untouched by the user key
						// added below.
						contentValues = new ContentValues(values);
					} else {
						contentValues = new ContentValues();
					}
					// Forcing user to 100 makes this the row the fixed filter finds. Because user
					// is the primary key, only one such row can exist.
					contentValues.put("user", Integer.valueOf(100));
					rowId = db.insert("userTable", null, contentValues);

					if (rowId > 0) {
						getContext().getContentResolver().notifyChange(uri, null);
					} else {
						throw new SQLException("Failed to insert row into " + uri);
					}
				} else {
					// Here selection and selectionArgs are the fields, since insert has no
					// parameters with those names.
					int count = update(uri, values, selection,
							selectionArgs);
					if (count <= 0) {
						throw new SQLException(
								"Failed to insertwithUpdate row into " + uri);
					}
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = 0;
		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		}catch(Exception ex){
			return count;
		}
		switch(uriMatcher.match(uri)){
			case 102:
				count = db.delete("userTable", this.selection, this.selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = 0;
		SQLiteDatabase db;
		try{
			db = dbHelper.getWritableDatabase();
		}catch(Exception ex){
			return count;
		}
		switch(uriMatcher.match(uri)){
			case 102:
				// This writes user=100 into the caller's own values object, unlike insert, which
				// works on a copy.
				values.put("user", Integer.valueOf(100));
				count = db.update("userTable", values,
						this.selection,	new String[] { String.valueOf(100) });
				if (count > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	class DbHelper extends SQLiteOpenHelper{
		
		private DbHelper(Context context) {
			super(context, "user.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		private void createTable(SQLiteDatabase db) {
			// userid and token are NOT NULL. If the values lack either one, db.insert returns -1
			// and insert then throws SQLException.
			String LOGIN_SQL = "CREATE TABLE " + "userTable" + " ("
			+ "user" + " INTEGER PRIMARY KEY, "
			+ "userid" + " INTEGER NOT NULL, "
			+ "token" + " TEXT NOT NULL, "
			+ "viplevel" + " INTEGER, "
			+ "account" + " TEXT, "
			+ "name" + " TEXT, "
			+ "nickname" + " TEXT, "
			+ "mail" + " TEXT, "
			+ "occupation" + " TEXT, "
			+ "address" + " TEXT, "
			+ "location" + " TEXT, "
			+ "headposter" + " TEXT, "
			+ "age" + " TEXT, "
			+ "gender" + " TEXT, "
			+ "mobile" + " TEXT);";
			db.execSQL(LOGIN_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and recreates it, so any stored login is lost when the
			// version changes.
			db.execSQL("DROP TABLE IF EXISTS " + "userTable");
			createTable(db);
		}
	}
}
