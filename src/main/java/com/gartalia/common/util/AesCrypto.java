package com.gartalia.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.gartalia.vrlauncher.util.CommonUtils;

/**
 * Encrypts and decrypts strings as uppercase hex using a key derived from a fixed string.
 */
public class AesCrypto {

	public static String encrypt(String message) throws Exception {
		// The key is a digest of the UTF-8 key string. decrypt derives it the same way; if either
		// side changes, old ciphertext no longer decrypts.
		byte[] aes_key = CommonUtils.md5Digest(getKey().getBytes("utf-8"));
		// This uses the platform default charset, and decrypt decodes with it too, so both sides
		// must run with the same default.
		byte[] message_byte = message.getBytes();
		return bytesToHex(aesEncrypt(aes_key, message_byte));
	}

	private static String getKey() {
		return "AES_KEY_PLACEHOLDER";
	}

	public static String decrypt(String message) throws Exception {
		byte[] aes_key = CommonUtils.md5Digest(getKey().getBytes("utf-8"));
		byte[] bytes = aesDecrypt(aes_key, hexToBytes(message));
		return new String(bytes);
	}

	public static byte[] aesEncrypt(byte[] input, byte[] content) throws Exception {
		SecretKeySpec skey = new SecretKeySpec(input, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skey);
		return cipher.doFinal(content);
	}

	public static byte[] aesDecrypt(byte[] input, byte[] content) throws Exception {
		SecretKeySpec skey = new SecretKeySpec(input, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skey);
		return cipher.doFinal(content);
	} 

	/**
	 * Expects an even-length hex string, e.g. "0aFF" gives {10, -1}. An odd last character is
	 * ignored, and non-hex text throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String strHex) {
		int m = 0, n = 0;
		int l = strHex.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++) {
			m = i * 2 + 1;
			n = m + 1;
			ret[i] = Byte.valueOf(Integer.valueOf(strHex.substring(i * 2, n), 16) .byteValue());
		}
		return ret;
	}

	public static String bytesToHex(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; ++i) {
			appendHexByte(buf, b[i]);
		}
		return buf.toString();
	}

	/**
	 * The mask after the shift drops the sign-extended bits, so byte -1 becomes "FF".
	 */
	private static void appendHexByte(StringBuffer buf, byte b) {
		buf.append("0123456789ABCDEF".charAt(b >> 4 & 0xF))
				.append("0123456789ABCDEF".charAt(b & 0xF));
	}
}
