/*
 * Handles package add and remove broadcasts: strips the "package:" prefix from the data string to
 * get the bare package name and passes it to InstallManager with true for added, false for
 * removed, and the DownloadId extra, which is -1 when absent.
 */
package com.gartalia.vrlauncher.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartalia.common.util.Logger;
import com.gartalia.vrlauncher.manager.InstallManager;

public class MyAppInstallerReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {	
		String name = intent.getDataString();
		int id = intent.getIntExtra("DownloadId", -1);
		Logger.logDebug("MyAppInstallerReceiver", "downloadId=" + id);
		if (name.startsWith("package:")) {
			name = name.substring("package:".length());
		}
		// Any other action produces only the downloadId log line and no InstallManager call.
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			InstallManager.getInstance().onPackageChanged(name, true, id);
			Logger.logDebug("MyAppInstallerReceiver", "安装了:" + name + "包名的程序");
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			InstallManager.getInstance().onPackageChanged(name, false, id);
			Logger.logDebug("MyAppInstallerReceiver", "卸载了:" + name + "包名的程序");
		}
	}
}
