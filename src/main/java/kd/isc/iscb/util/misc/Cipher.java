/*
 * Encrypts and decrypts with a symmetric cipher whose key is the MD5 digest of a key string, using
 * a default key unless one is given. The string methods turn UTF-8 text into cipher bytes and then
 * Base64 text, and decryption reverses this. Each call builds its own cipher instance, so calls
 * share no state.
 */
package kd.isc.iscb.util.misc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

public class Cipher {
	private Cipher() {
	}

	public static String encrypt(String s) {
		return encrypt(s, DEFAULT_KEY);
	}

	public static String decrypt(String c) {
		return decrypt(c, DEFAULT_KEY);
	}

	public static String encrypt(String s, String key) {
		try {
			byte[] tmp = Cipher.encrypt(s.getBytes(D.UTF_8), key);
			return new String(Base64.encode(tmp), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IscBizException(e); // should never be thrown
		}
	}

	public static String decrypt(String c, String key) {
		try {
			byte[] tmp = Base64.decode(c.getBytes(D.UTF_8));
			return new String(Cipher.decrypt(tmp, key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IscBizException(e); // should never be thrown
		}
	}

	public static byte[] encrypt(byte[] data, String key) {
		return transform(data, key, javax.crypto.Cipher.ENCRYPT_MODE);
	}

	public static byte[] decrypt(byte[] data, String key) {
		return transform(data, key, javax.crypto.Cipher.DECRYPT_MODE);
	}

	/**
	 * A BadPaddingException, which decryption raises on a wrong key or damaged data, becomes a
	 * localized wrong-password error; other failures go through D.e.
	 */
	private static byte[] transform(byte[] data, String key, int mode) {
		try {
			javax.crypto.Cipher ci = getCipher(mode, key);
			return ci.doFinal(data);
		} catch (Exception e) {
			if(e instanceof BadPaddingException) {
				throw new IscBizException(ResManager.loadKDString("密码错误！","Cipher_0","isc-iscb-util"), e);
			}
			throw D.e(e);
		}
	}

	private static javax.crypto.Cipher getCipher(int mode, String key)
		throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		SecretKeySpec spec = string2key(key);
		javax.crypto.Cipher ci = javax.crypto.Cipher.getInstance(DEFAULT_ALGO);
		ci.init(mode, spec);
		return ci;
	}

	private static SecretKeySpec string2key(String key) {
		try {
			// MD5 always yields 16 bytes, so the key is 128 bits whatever the length of the key
			// string.
			byte[] bkey = Hash.md5(key.getBytes(D.UTF_8));
			return new SecretKeySpec(bkey, DEFAULT_ALGO);
		} catch (Exception e) {
			throw D.e(e);
		}
	}

	/**
	 * Both settings are read from system properties once, when the class loads, so setting the
	 * properties later has no effect.
	 */
	public static final String DEFAULT_KEY = System.getProperty("__ISC_DEFAULT_KEY", "<DEFAULT_KEY>");
	public static final String DEFAULT_ALGO = System.getProperty("__ISC_DEFAULT_ALGO", "AES");

}
