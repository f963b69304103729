/*
 * Stores and checks a per-user pay password in AppPrefs, keyed by the current user id as a string.
 * savePayPassword writes the AesCrypto-encrypted text. checkPayPassword encrypts the candidate the
 * same way and compares the result with what getPayPassword reads back.
 */
package com.gartalia.vrlauncher.action.pay.paypassword;

import android.text.TextUtils;

import com.gartalia.common.util.AesCrypto;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.util.AppPrefs;

/**
 * 
 * 处理支付密码相关工具类
 */
public class PayPasswordHelper {

	/**
	 * 设置支付密码
	 * @param psw
	 */
	public static void savePayPassword(String psw) {
		// 保存此用户的支付密码
		String userId = "" + UserManager.getInstance().getUserId();
		AppPrefs appPrefs = new AppPrefs("");

		try {
			// If encryption fails the exception is only printed, so nothing is written and any
			// earlier value stays.
			String pwMD5 = AesCrypto.encrypt(psw);
			appPrefs.putString(userId, pwMD5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取支付密码
	 */
	public static String getPayPassword() {
		String userId = "" + UserManager.getInstance().getUserId();
		final AppPrefs appPrefs = new AppPrefs("");
		String psw = appPrefs.getString(userId, null);
		return psw;
	}

	/**
	 * 判断是否正确的支付密码
	 * @param psw
	 */
	public static boolean checkPayPassword(String psw) {
		boolean result = false;
		// Null or empty input, or an encryption failure, yields false without reading prefs.
		if (!TextUtils.isEmpty(psw)) {
			String pwMD5;
			try {
				pwMD5 = AesCrypto.encrypt(psw);
			}catch (Exception e){
				return result;
			}
			result = pwMD5.equals(getPayPassword());
		}
		return result;
	}
	

	/**
	 * 未保存支付密码时返回true
	 */
	public static boolean hasPayPassword() {
		String userId = "" + UserManager.getInstance().getUserId();
		final AppPrefs appPrefs = new AppPrefs("");
		String psw = appPrefs.getString(userId, null);
		// Returns true when the user has no stored value; PayPasswordTypeActivity uses this to
		// send the user to set a password first.
		return TextUtils.isEmpty(psw);
	}
}
