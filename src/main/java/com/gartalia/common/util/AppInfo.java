package com.gartalia.common.util;

import android.content.Context;

import com.nornezo.appinfo.AppInfoProvider;

/** This app's name and version code, read through AppInfoProvider. */
public class AppInfo {
	/**
	 * Both methods go through the AppInfoProvider instance for this context on every call; nothing
	 * is cached here.
	 */
	public static String getAppName(Context context) {
		return AppInfoProvider.getInstance(context).getAppInfo().getAppName();
	}

	public static int getVersionCode(Context context) {
		return AppInfoProvider.getInstance(context).getAppInfo().getVersionCode();
	}
}
