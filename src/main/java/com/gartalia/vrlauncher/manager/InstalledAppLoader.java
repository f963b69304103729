/*
 * Builds display records (label, icon, version, category) for the apps InstalledAppManager reports
 * as installed, by looking each package up in the system PackageManager and optionally keeping one
 * category.
 */
package com.gartalia.vrlauncher.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.installbackup.InstalledAppManager;
import com.gartalia.vrlauncher.StoreApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地应用信息加载类
 */ 
public class InstalledAppLoader {
	
	ClassLogger logger = new ClassLogger(InstalledAppLoader.class);

	/**
	 * Plain holder filled by getAppsByCategory; every field but category comes from the system's
	 * PackageInfo, while category is copied from InstalledAppManager's own record.
	 */
	public static class AppInfo {
		public int versionCode = 0; // App VersionCode
		public String label = ""; // Label Name
		public String packageName = ""; // Package Name
		public String versionName = ""; // Version Name
		public Drawable icon = null; // Logo
		public int category;
		
	}
	
	public InstalledAppLoader() {
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
	}
	
	
	/**
	 * Returns apps in the order InstalledAppManager lists them; label and icon are loaded for each
	 * app before the category test, so filtered-out apps still cost a lookup.
	 */
	public List<AppInfo> getAppsByCategory(int cate) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		ArrayList<InstalledAppManager.InstalledApp> apps = InstalledAppManager.getInstance().getInstalledApps();
		PackageManager pm = StoreApplication.context.getPackageManager();
		
		for (InstalledAppManager.InstalledApp app : apps) {
	            try {
	                // getPackageInfo throws when a recorded package is no longer installed; the
	                // catch below skips just that app and the loop goes on.
	                PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
	                InstalledAppLoader.AppInfo ai = new InstalledAppLoader.AppInfo();
	                ai.label = pi.applicationInfo.loadLabel(pm).toString();
	                ai.packageName = pi.packageName;
	                ai.versionName = pi.versionName;
	                ai.versionCode = pi.versionCode;
	                ai.icon = pi.applicationInfo.loadIcon(pm);
	                ai.category = app.category;
	                // A cate of 0 keeps every app; otherwise only exact matches stay, e.g. cate 2
	                // keeps apps whose category is 2.
	                if (cate == 0 || ai.category == cate) {
		                list.add(ai);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
		}
		
		return list;
	}
}
