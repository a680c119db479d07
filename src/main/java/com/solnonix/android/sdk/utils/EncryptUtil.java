/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and returns the digest as lowercase hex, two
 * characters per byte. Any failure is rethrown as IllegalStateException.
 */
package com.solnonix.android.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtil {

	public static String md5(String str) {
		return digest("MD5", str);
	}

	public static String sha(String str) {
		return digest("SHA-1", str);
	}

	private static String digest(String algorithm, String str) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, so the byte 0x9c
				// prints as 9c rather than ffffff9c.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
