/*
 * Provides one lazily created backup cache through a holder class. Its constructor points the
 * inherited backupDatabase at the appInstallBackUpInfo.db helper and sets the log tag.
 */
package com.gartalia.sweedee.installbackup;

import com.gartalia.vrlauncher.StoreApplication;

public class InstallBackupCache extends InstalledAppManager {

    protected InstallBackupCache() {
        backupDatabase = new InstallBackupDatabase(StoreApplication.appContext);
        tag = InstallBackupCache.class.getSimpleName();
    }

    /**
     * The JVM initialises this holder on the first getInstance call, creating the instance exactly
     * once without explicit locking.
     */
    private static final class InstanceHolder {
        private static final InstallBackupCache INSTANCE = new InstallBackupCache();
    }

    public static InstallBackupCache getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
