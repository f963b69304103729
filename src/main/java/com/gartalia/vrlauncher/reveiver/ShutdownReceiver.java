/*
 * On each broadcast it receives, logs a shutdown and reports the run duration as
 * System.currentTimeMillis() minus MainActivity.appStartTime, read at the moment of receipt.
 */
package com.gartalia.vrlauncher.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartalia.common.util.Logger;
import com.gartalia.sweedee.report.sdk.ReportManager;
import com.gartalia.vrlauncher.MainActivity;

public class ShutdownReceiver extends BroadcastReceiver {
	private static final String tag = ShutdownReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
        Logger.logDebug(tag, "box shutdown");
        // 上报从启动到关机的运行时长
        ReportManager.getInstance().reportRunDuration(System.currentTimeMillis() - MainActivity.appStartTime);
	}

}
