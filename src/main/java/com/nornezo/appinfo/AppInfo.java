/*
 * Holds the running app's name, package, version name, version code and system-app flag, filled in
 * directly by AppInfoProvider through package-private fields and read back through the getters.
 */
package com.nornezo.appinfo;

public class AppInfo {

    public String getAppName() {
        return appName;
    }

    String appName;

    public String getPackageName() {
        return packageName;
    }

    String packageName;

    public String getVersionName() {
        return versionName;
    }

    String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    int versionCode;
    /**
     * Set by AppInfoProvider but has no getter; only toString shows it.
     */
    boolean systemApp;

    final AppInfoProvider provider;

    public AppInfo(AppInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "AppInfoBean{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", isSystemApp=" + systemApp +
                '}';
    }


}
