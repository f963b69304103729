package com.gartalia.vrlauncher.util;

/** App-wide switches. */
public class AppConfig {
	/** When set, local videos under a "trailers" directory are left out of the video list. */
	public static boolean hideTrailers = false;
}
