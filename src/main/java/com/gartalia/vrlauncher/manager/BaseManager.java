/*
 * Base for managers that share one static Handler, whose looper runs on a background HandlerThread
 * started at class load.
 */
package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class BaseManager {
	protected String tag = "AbstractManager";
	protected static Handler handler = null;
	static {
		if(handler == null) {
			HandlerThread thread = new HandlerThread("Manager_HandlerThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}
	
	protected void init() {
	}
}
