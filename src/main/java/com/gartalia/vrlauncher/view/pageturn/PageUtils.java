/*
 * Helpers for launching an activity without a transition animation and for snapshotting a view
 * into a bitmap.
 */
package com.gartalia.vrlauncher.view.pageturn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

public class PageUtils {

	public static boolean launching = false;

	public static void startActivityNoAnim(Activity cxt, Intent intent) {
		// Only the first call launches; later calls return while launching stays true.
		if (!launching) {
			launching = true;
		} else {
			return;
		}
		cxt.startActivity(intent);
		cxt.overridePendingTransition(0, 0);
	}

	/**
	 * Captures a view into a bitmap buffer.
	 */
	public static Bitmap captureBitmap(View view) {
		Bitmap bitmap = null;
		// Returns null before layout; the cache is copied so the bitmap outlives disabling the
		// cache.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			view.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
		}
		return bitmap;
	}
}
