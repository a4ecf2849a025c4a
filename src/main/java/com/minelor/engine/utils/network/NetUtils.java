/*
 * String helpers for the network layer; the first two log a failure and return a fallback, while
 * aesDefaultDecrypt throws.
 */
package com.minelor.engine.utils.network;

import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AES;

import java.net.URLDecoder;
import java.security.MessageDigest;

public class NetUtils {
	private static final String TAG = "NetUtils";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String md5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Each byte gives two hex digits, so the result has 32 characters; on failure it is ""
			// instead.
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return "";
		}
	}

	public static String urlDecode(String text) {
		try {
			// '+' becomes a space and %XX a byte, so "a%20b+c" gives "a b c"; malformed input such
			// as "%zz" comes back unchanged.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
			return text;
		}
	}

	/**
	 * The body of an encrypted answer (Base64 text) decrypted with the default key of AES. Throws
	 * when it does not decrypt.
	 */
	public static String aesDefaultDecrypt(byte[] data) throws Exception {
		return new AES().decrypt(new String(data, "UTF-8"));
	}
}
