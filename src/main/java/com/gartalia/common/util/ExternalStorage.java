package com.gartalia.common.util;

import android.annotation.SuppressLint;

public class ExternalStorage {

	/**
	 * The suppression covers the hard-coded mount path returned below.
	 */
	@SuppressLint("SdCardPath")
	public static String getExternalSdPath() {
		return "/mnt/external_sd";
	}
}
