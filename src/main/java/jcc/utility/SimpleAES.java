/*
 * Creates 128-bit AES keys and performs one-shot AES encryption and decryption. A key can be
 * derived from a string, generated at random, or wrapped from raw bytes. Each encrypt or decrypt
 * call builds a fresh `Cipher` and rethrows any failure as a plain `Exception` that carries only
 * the original message.
 */
package jcc.utility;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleAES {
	public static String AES = "AESede";

	public SimpleAES() {
	}

	/**
	 * Throws NullPointerException for null and for empty input. The seed uses the platform default
	 * charset, so the same string can yield different seed bytes on differently configured
	 * systems.
	 */
	public static Key initKeyForAES(String key)
			throws NoSuchAlgorithmException {
		if (null == key || key.length() == 0) {
			throw new NullPointerException("Key do not accept null");
		}
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(key.getBytes());
		kgen.init(128, sr);
		SecretKey secretKey = kgen.generateKey();
		byte[] enCodeFormat = secretKey.getEncoded();
		SecretKeySpec sKey = new SecretKeySpec(enCodeFormat, "AES");
		return sKey;
	}


	/**
	 * Tries `KeyGenerator` first; if that throws, it falls back to 16 bytes from `SecureRandom`.
	 * It returns null only if both throw, and `main` dereferences the result without checking.
	 */
	public static Key getKeyauto() {

		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);

			SecretKey secretKey = keyGen.generateKey();
			byte[] rk = secretKey.getEncoded();
			SecretKeySpec sk = new SecretKeySpec(rk, "AES");

			return sk;
		} catch (Exception e) {
		}

		try {
			byte[] rk = new byte[16]; // 16 bytes = 128 bits
			SecureRandom r = new SecureRandom();
			r.nextBytes(rk);
			SecretKeySpec sk = new SecretKeySpec(rk, "AES");
			return sk;
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * Same two-step fallback as `getKeyauto`, but returns the raw 16 bytes.
	 */
	public static byte[] getKey() {

		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);

			SecretKey secretKey = keyGen.generateKey();
			byte[] rk = secretKey.getEncoded();

			return rk;
		} catch (Exception e) {
		}

		try {
			byte[] rk = new byte[16]; // 16 bytes = 128 bits
			SecureRandom r = new SecureRandom();
			r.nextBytes(rk);
			return rk;
		} catch (Exception e) {
		}

		return null;
	}
    /**
     * The byte array must have a valid AES length (16, 24 or 32) for `Cipher.init` to accept the
     * key.
     */
    public static Key getKey(byte[] rk) {
            SecretKeySpec sk = new SecretKeySpec(rk, "AES");
			return sk;
	}
	
	public static byte[] encrypt(byte[] what, byte[] key)
				throws Exception {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, getKey(key));
			return c.doFinal(what);
		} catch (Exception e) {
			// Only the message survives; the original exception type, cause and stack trace are
			// dropped.
			throw new Exception(e.getMessage());
		}
	}

	public static byte[] encrypt(byte[] b, Key k)
			throws Exception {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, k);
			return c.doFinal(b);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}


	public static byte[] decrypt(byte[] b, Key k)
			throws Exception {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, k);
			return c.doFinal(b);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	public static byte[] decrypt(byte[] b, byte[] key)
			throws Exception {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, getKey(key));
			return c.doFinal(b);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	public static void main(String[] args) {
		Key key = getKeyauto();
		System.out.println(java.util.Arrays.toString(key.getEncoded()));
	}
}
