package com.gartalia.vrlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gartalia.vrlauncher.StoreApplication;

/**
 * SharedPreferences wrapper: getInstance() is the app's default preferences, new AppPrefs(name)
 * a named file.
 */
public class AppPrefs {
	private static AppPrefs instance;
	private static Context instanceContext;
	private final SharedPreferences prefs;

	private AppPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public AppPrefs(String name) {
		// A named file in private mode; this needs StoreApplication.appContext to be set before
		// the first call.
		this(StoreApplication.appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public static synchronized AppPrefs getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The default preferences are rebuilt whenever the application context differs from the
		// cached one, so a new application never gets preferences bound to an earlier context.
		if (instance == null || instanceContext != app) {
			instance = new AppPrefs(PreferenceManager.getDefaultSharedPreferences(app));
			instanceContext = app;
		}
		return instance;
	}

	public static AppPrefs getInstance() {
		return getInstance(StoreApplication.appContext);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		// apply() writes to disk in the background, but a get right after the put already sees the
		// new value.
		prefs.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
