/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding. encrypt and decrypt each build a fresh
 * Cipher through cipher() and run doFinal over the whole array. encryptText derives one string
 * from its key, uses it as both the AES key and the IV, and returns the ciphertext as Base64 text.
 */
package com.zendalia.data.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加解密，key和iv为16个字符
 */
public final class Crypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private Crypto() {
	}

	public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
	}

	public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
	}

	/**
	 * 以key的MD5前16个字符作为密钥和iv加密文本，返回Base64
	 */
	public static String encryptText(String key, String text) throws Exception {
		// The first 16 characters of the lowercase MD5 hex serve as both key and IV, so the same
		// text and key always give the same output.
		String aesKey = Utils.md5Hex(key.getBytes("utf-8"), false).substring(0, 16);
		return Base64.encode(encrypt(aesKey, aesKey, text.getBytes("utf-8")), "utf-8");
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key and iv strings are taken as UTF-8 bytes, so the IV must come to 16 bytes and the
		// key to a valid AES length, or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
		return cipher;
	}
}
