package com.gartalia.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	private final static String tag = DisplayUtil.class.getSimpleName();
	private static DisplayMetrics displayMetrics;
	private static float densityDpi = 0;
	public static float density = 0;

	public static float getDensityDpi() {
		return densityDpi;
	}

	public static void setDensityDpi(float densityDpi) {
		DisplayUtil.densityDpi = densityDpi;
	}

	/**
	 * The constructor fills the static fields. Until one instance exists, density stays 0 and
	 * dpToPx returns 0.
	 */
	public DisplayUtil(Context context) {
		displayMetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		setDensityDpi(displayMetrics.densityDpi);
		// DENSITY_DEFAULT is 160, so 480 dpi gives density 3.0.
		density = getDensityDpi() / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 rounds positive results, e.g. 3dp at 1.5 gives 5.
		return (int) (dp * density + 0.5f);
	}

	public String toString() {
		return " dmDensityDpi:" + densityDpi;
	}
}
