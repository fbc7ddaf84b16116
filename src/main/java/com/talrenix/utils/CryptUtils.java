/*
 * Provides hashing and decryption helpers. SHA256 hashes a salted password and returns it as
 * uppercase hex. decryptDownloadBookInfo Base64-decodes a download payload and AES-decrypts it
 * with the class's fixed key.
 */
package com.talrenix.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

	private static final String KEY = "AES_KEY_16_CHARS";

	public static String bytesToHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking maps a negative byte into 0 to 255; for example, byte -1 becomes 255, which
			// yields "ff". Each byte always gives exactly two characters.
			int v = b & 0xff;
			sb.append("0123456789abcdef".charAt(v >>> 0x4));
			sb.append("0123456789abcdef".charAt(v & 0xf));
		}
		return sb.toString();
	}

	public static String SHA256 (String salt, String psw) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// The salt is fed in before the password, so the digest covers the salt bytes followed by
		// the password bytes.
		md.update(salt.getBytes());
		byte[] mdbytes = md.digest(psw.getBytes());
		return bytesToHex(mdbytes).toUpperCase();
	}

	public static String decryptDownloadBookInfo(String encodedDownloadBookInfo) {
		return decryptAes(encodedDownloadBookInfo,KEY);
	}

	public static String decryptAes(String encodedString, String key) {
		try {
			SecretKeySpec k = new SecretKeySpec(key.getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, k);
			byte[] result = Base64.decode(encodedString, Base64.DEFAULT);
			byte[] clean = c.doFinal(result);
			return new String(clean);
		} catch (Exception e) {
			// Any failure, such as invalid Base64, a key the cipher rejects or a padding error, is
			// rethrown unchecked, so callers see no checked exception.
			throw new RuntimeException("Error decrypting DownloadBookInfo",e);
		}
	}
}
