package tools.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption with the library's built-in key or a password, and salted one-way hashes.
 */
public class Crypto {
	private static final String KEY = "tools.util.Crypto built-in key";
	private static final String SALTCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./";

	public static byte[] encrypt(byte[] b) throws Exception {
		// The cipher is padded, so input of any length works. decrypt uses the same key and
		// padding.
		return getBlowfishCipher(true, KEY, true).doFinal(b);
	}

	public static byte[] decrypt(byte[] b) throws Exception {
		return getBlowfishCipher(true, KEY, false).doFinal(b);
	}

	/**
	 * A Blowfish cipher keyed by the SHA-256 of the password, so any length of password will do.
	 */
	public static Cipher getBlowfishCipher(boolean pad, String password, boolean encrypt) throws Exception {
		// A 5-char password and a 60-char one both give a 32-byte key.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		// Without padding, the input length must be a multiple of 8 bytes, the Blowfish block, or
		// doFinal throws.
		Cipher c = Cipher.getInstance(pad ? "Blowfish/ECB/PKCS5Padding" : "Blowfish/ECB/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "Blowfish"));
		return c;
	}

	/**
	 * "$s$", a new random salt, "$", then the hash of p with that salt.
	 */
	public static String encryptString(String p) throws Exception {
		SecureRandom r = new SecureRandom();
		StringBuffer salt = new StringBuffer();
		// Each of the 8 characters comes from a 64-character alphabet, so the salt holds 48 random
		// bits.
		for (int ct = 0; ct < 8; ct++)
			salt.append(SALTCHARS.charAt(r.nextInt(SALTCHARS.length())));
		// The salt alphabet has no "$", so the three fields can be split apart at "$".
		return "$s$" + salt + "$" + encryptString(p, salt.toString());
	}

	/**
	 * The hash part for the salt: Base64 of SHA-256 over salt and password, which holds no "$".
	 */
	public static String encryptString(String p, String salt) throws Exception {
		// The salt comes before the password. The 32-byte SHA-256 digest becomes 44 Base64
		// characters.
		byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + p).getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(h);
	}
}
