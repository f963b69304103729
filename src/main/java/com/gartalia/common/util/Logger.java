package com.gartalia.common.util;

import android.util.Log;

public class Logger {
	/**
	 * When this is false, every method drops its message. Tags get "_BOXLOG" appended so these
	 * lines can be filtered together.
	 */
	public static boolean debugEnabled = false;

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag + "_BOXLOG", msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (debugEnabled) {
			Log.e(tag + "_BOXLOG", msg);
		}
	}

	public static void logWarn(String tag, String msg) {
		if (debugEnabled) {
			Log.w(tag + "_BOXLOG", msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag + "_BOXLOG", msg);
		}
	}

	public static void logVerbose(String tag, String msg) {

		if (debugEnabled) {
			Log.v(tag + "_BOXLOG", msg);
		}
	}

}
