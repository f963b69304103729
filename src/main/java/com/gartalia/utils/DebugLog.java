/*
 * Sends a message to Log.d at debug level under the given tag.
 */
package com.gartalia.utils;

import android.util.Log;

public class DebugLog {

	public static void log(String TAG, String msg) {
		Log.d(TAG, msg);
	}

}
