package com.gartalia.common.util;

import com.gartalia.vrlauncher.StoreApplication;

/**
 * 资源文件获取工具类
 */
public class ResourceUtil {

	/**
	 * Relies on StoreApplication.application being set; if it is null, this throws
	 * NullPointerException.
	 */
	public static String getString(int id){
		return StoreApplication.application.getResources().getString(id);
	}
}
