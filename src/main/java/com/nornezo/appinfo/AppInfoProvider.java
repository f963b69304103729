/*
 * Reads the current app's own package metadata from the PackageManager into a new AppInfo on each
 * call, behind a lazily created shared instance.
 */
package com.nornezo.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoProvider {

    private static AppInfoProvider instance = null;
    private Context context = null;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the first caller's
     * Context is kept and later Context arguments are ignored.
     */
    public synchronized static AppInfoProvider getInstance(Context context) {
        if(instance == null) {
            instance = new AppInfoProvider(context);
        }
        return instance;
    }

    public AppInfo getAppInfo() {

        AppInfo bean = new AppInfo(this);
        PackageManager pm = this.context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
            bean.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            bean.packageName = packageInfo.packageName;
            bean.versionName = packageInfo.versionName;
            bean.versionCode = packageInfo.versionCode;

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                bean.systemApp = false;
            } else {
                bean.systemApp = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the lookup of the own package fails, the bean is still returned, with null strings,
        // version code 0 and systemApp false.
        return bean;
    }
}
