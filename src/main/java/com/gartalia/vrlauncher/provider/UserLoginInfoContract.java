/*
 * Shared constants naming the login-info content URI, table and two columns that
 * UserLoginInfoProvider matches and creates.
 */
package com.gartalia.vrlauncher.provider;

import android.net.Uri;

public class UserLoginInfoContract {
	public static Uri contentUri = Uri.parse("content://com.gartalia.boxlauncher.userLoginInfoProvider" + "/userLoginInfo");
	public static String tableName = "userLoginInfoTable";
	public static String mobileColumn = "mobile";
	public static String msgColumn = "msg";
}
