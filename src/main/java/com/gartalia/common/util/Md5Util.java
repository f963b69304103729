package com.gartalia.common.util;

import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Returns null if MD5 is unavailable, so callers must check. A null argument throws
	 * NullPointerException.
	 */
	public static byte[] md5Bytes(byte[] bytes) {
		byte[] mdRet = null;
		try {

			java.security.MessageDigest md = java.security.MessageDigest	.getInstance("MD5");
			md.update(bytes, 0, bytes.length);
			mdRet = md.digest();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return mdRet;
	}
	
	/**
	 * Null gives an empty string. Otherwise this returns 32 lowercase hex characters of the
	 * default-charset bytes.
	 */
	public static String md5Hex(String  src){
		
		if(src==null){
			return "";
		}	

		char hexDigitArray[] = new char[16];

		for (int i=0; i<10; i++)
			hexDigitArray[i] = (char)('0'+i);
		for (int i=10; i<16; i++)
			hexDigitArray[i] = (char)('a'+(i-10));

		byte[] bytes = md5Bytes(src.getBytes());

		if(bytes==null) return "";

		StringBuilder result = new StringBuilder(32);

		for (byte b : bytes) {

			result.append(hexDigitArray[(b >> 4) & 0x0f]).append(
					hexDigitArray[(b >> 0) & 0x0f]);
		}
		return result.toString();
	
	}
}
