/*
 * Turns package added or replaced broadcasts into a Message for the Handler given through
 * setHandler, with the bare package name as its payload; until a handler is set the event is only
 * logged.
 */
package com.gartalia.vrlauncher.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.gartalia.common.util.Logger;

/**
 * 安装广播，将安装或替换的包名发送给handler
 */
public class UpdateInstallerReceiver extends BroadcastReceiver {
	/**
	 * Null until setHandler is called; while null, package events are dropped.
	 */
	private Handler handler;
	public void onReceive(Context context, Intent intent) {
		String name = intent.getDataString();
		if (name.startsWith("package:")) {
			name = name.substring("package:".length());
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
				|| intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			if(handler != null){
				// what=2 is the code the handler sees, and obj carries the package name with its
				// "package:" prefix removed; sendToTarget delivers it on the handler's thread.
				Message msg = handler.obtainMessage(2, name);
				msg.sendToTarget();
			}
			// The log text says PACKAGE_ADDED for PACKAGE_REPLACED broadcasts too.
			Logger.logInfo("UpdateInstallerReceiver", "android.intent.action.PACKAGE_ADDED:" + name);
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
		}
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
}
