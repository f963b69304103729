package com.gartalia.vrlauncher;

import android.content.Context;

/**
 * The application context for code that reads it statically; StoreApplication sets both fields
 * in onCreate before any manager runs.
 */
public class AppContext {
	/**
	 * Null until StoreApplication.onCreate runs; both fields then hold the application context.
	 */
	public static Context context;
	public static Context appContext;
}
