package com.gartalia.sweedee.installbackup;

import java.util.ArrayList;

/**
 * The apps the store installed (package, app id, type, category), kept in a database so the
 * list outlives the app.
 */
public class InstalledAppManager {

    protected BaseDatabaseHelper backupDatabase;
    protected String tag;

    public static class InstalledApp {
        public String packageName;
        public String appId;
        public int type;
        public int category;
    }

    /**
     * Protected: instances come through getInstance. backupDatabase must be set before any method
     * below is used.
     */
    protected InstalledAppManager() {
    }

    public static InstalledAppManager getInstance() {
        // The shared instance is the InstallBackupCache one.
        return InstallBackupCache.getInstance();
    }

    public ArrayList<InstalledApp> getInstalledApps() {
        return backupDatabase.queryAll();
    }

    public void addInstalledApp(InstalledApp app) {
        backupDatabase.insertOrReplace(app);
    }

    public void removeInstalledApp(String packageName) {
        // Deleting a package that is not in the table changes nothing.
        backupDatabase.delete(packageName);
    }
}
