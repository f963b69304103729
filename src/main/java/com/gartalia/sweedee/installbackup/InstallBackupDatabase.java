/*
 * Points the base database helper at the appInstallBackUpInfo.db file for the given context.
 */
package com.gartalia.sweedee.installbackup;

import android.content.Context;

public class InstallBackupDatabase extends BaseDatabaseHelper {

    public InstallBackupDatabase(Context context) {
        super(context, "appInstallBackUpInfo.db");
    }
}
