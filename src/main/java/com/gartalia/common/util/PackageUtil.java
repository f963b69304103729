package com.gartalia.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartalia.vrlauncher.StoreApplication;

public class PackageUtil {
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0, since only existence matters: a missing package throws
			// NameNotFoundException, which means not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when the active network is connected. */
	public static boolean isNetworkAvailable() {
		// Uses the application context, so no caller Context is needed; a null service counts as
		// offline.
		ConnectivityManager cm = (ConnectivityManager) StoreApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
