package com.gartalia.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.manager.StoragePathManager;
import com.gartalia.vrlauncher.util.AppPrefs;

import java.io.File;

/**
 * The app's storage paths and related facts. The root is the app's folder on the shared storage
 * (its files dir when that is absent); downloads go to root/download.
 */
public class StorageUtil {

	private static Context context() {
		return StoreApplication.appContext;
	}

	/**
	 * Makes the folder when it is absent. A failed mkdirs is not checked, so the path comes back
	 * either way.
	 */
	private static String dir(File parent, String name) {
		File f = new File(parent, name);
		if (!f.exists()) {
			f.mkdirs();
		}
		String path = f.getAbsolutePath();
		// Callers append file names straight to the result, so it always ends with a separator.
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String getRootPath() {
		// This is null when shared storage is unavailable; the internal files dir is then the
		// root.
		File root = context().getExternalFilesDir(null);
		if (root == null) {
			root = context().getFilesDir();
		}
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath();
	}

	/** root/name, not created. */
	public static String getFilePath(String name) {
		// getRootPath creates the root, but name itself is never created here.
		return getRootPath() + File.separator + name;
	}

	public static String getDownloadDir() {
		return getFilePath("download");
	}

	/** The cache folder handed to Unity, ends with a separator. */
	public static String getCachePath() {
		return getDir("cache");
	}

	/** root/name/, created. */
	public static String getDir(String name) {
		return dir(new File(getRootPath()), name);
	}

	/** The app's cache dir/sub/, created. */
	public static String getCacheDir(String sub) {
		return dir(context().getCacheDir(), sub);
	}

	public static String getSdcardDir(String sub) {
		return getDir(sub);
	}

	public static String getInternalDir(String sub) {
		return dir(context().getFilesDir(), sub);
	}

	/** True when the app's storage is not on the removable card. */
	public static boolean isInternalStorage() {
		// A plain prefix test on the paths: a root under the removable card's path counts as not
		// internal.
		return !getRootPath().startsWith(ExternalStorage.getExternalSdPath());
	}

	public static boolean hasEnoughSpace(long bytes, float factor) {
		return hasEnoughSpace(bytes, factor, false);
	}

	/** Whether the storage holds bytes * factor more, the removable card when inSdcard. */
	public static boolean hasEnoughSpace(long bytes, float factor, boolean inSdcard) {
		String path = inSdcard ? ExternalStorage.getExternalSdPath() : getRootPath();
		// The product is taken in double before the cast; e.g. bytes 100000000 at factor 1.5 needs
		// 150000000 bytes free.
		return StoragePathManager.getAvailableMemorySize(path) >= (long) (bytes * (double) factor);
	}

	public static String getPlatformId() {
		return String.valueOf(AppConstants.clientId);
	}

	public static String getVersionName() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" rather than null when the package info is not found.
			return "";
		}
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return context().getResources().getDisplayMetrics();
	}

	/** A string saved in the app's preferences ("" when none). */
	public static String getString(String key) {
		return AppPrefs.getInstance().getString(key, "");
	}
}
