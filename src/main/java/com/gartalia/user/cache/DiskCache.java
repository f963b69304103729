/*
 * Stores string content as files in a data folder under the app cache directory, naming each file
 * by the hex MD5 of its key. save writes on a new background thread, while load reads on the
 * calling thread. Both hold the shared static LOCK, so within this process a load does not run
 * while a save is writing. Because save returns before it writes, a load issued right after it may
 * still find the old content or no file.
 */
package com.gartalia.user.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 磁盘缓存
 */
public class DiskCache {
	private static final Object LOCK = new Object();
	
	private Context context;
	public DiskCache(Context context) {
		super();
		this.context = context;
	}

	public void save(String content, String key) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (LOCK) {
					File file = getDataDir(context, "data");
					if (!file.exists()) {
						file.mkdirs();
					}
					// Hashing gives every key a flat file name, so keys containing slashes or
					// other path characters do not create subfolders.
					String fName = md5(key);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(new File(file, fName));
						fos.write(content.getBytes("utf-8"));
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();

	}

	public String load(String key) {
		synchronized (LOCK) {
			File file = getDataDir(context, "data");
			if (file.exists()) {
				file.mkdirs();
			}
			final String md5 = md5(key);
			String content = null;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileInputStream fis = null;
			byte [] data = new byte[1024];
			int len;
			try {
				fis = new FileInputStream(file.getPath() + File.separator + md5);
				// Reads in 1024-byte chunks until read returns -1 at end of file; a missing file
				// throws, is printed, and leaves content null.
				while ((len = fis.read(data, 0, 1024)) > 0) {
					os.write(data, 0, len);
				}
				data = os.toByteArray();
				content = new String(data);
				os.flush();
				os.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}
	}

	/**
	 * MD5
	 */
	public static String md5(String key) {
		String cacheKey;
		try {
			// If the platform lacks MD5, the key's decimal hashCode is used instead, so names stay
			// deterministic but different keys may collide.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = toHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String toHex(final byte[] buffer) {
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff". A
			// single-digit result such as "a" gets a leading zero, so each byte adds exactly two
			// characters.
			final String hex = Integer.toHexString(buffer[i] & 0xFF);
			if (hex.length() == 1) {
				b.append('0');
			}
			b.append(hex);
		}
		return b.toString();
	}

	private File getDataDir(Context context, String name) {
		String cachePath = null;
		try {
			cachePath = context.getCacheDir().getPath();
		} catch (NullPointerException e) {
		}
		String path = cachePath + File.separator + name;
		return new File(path);
	}
}
