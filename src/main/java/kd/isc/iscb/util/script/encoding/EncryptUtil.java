/*
 * Turns a string into a Base64 text digest with MD5 or SHA-256, picked by the exact algorithm name
 * passed in. encrypt picks a fresh MessageDigest through one of two getters, which turn a missing
 * provider into CommonError.NO_SUCH_HASH_ALGO. innerDigest then hashes and encodes the result.
 */
package kd.isc.iscb.util.script.encoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;

/**
 * 加密工具类
 */
public class EncryptUtil {

	private static final String MD5 = "MD5";
	private static final String SHA256 = "SHA-256";
	
	/**
	 * The match is exact and case-sensitive, so "md5" or "SHA256" is rejected. Each call gets its
	 * own MessageDigest instance.
	 */
	public static String encrypt(String sourceStr, String algorithm) {
		if(MD5.equals(algorithm)) {
			MessageDigest md = getMd5Instance();
			return innerDigest(sourceStr, md);
		}
		if(SHA256.equals(algorithm)) {
			MessageDigest md = getSha256Instance();
			return innerDigest(sourceStr, md);
		}
		// Any other name, null included, falls through to this exception.
		throw new UnsupportedOperationException(String.format(ResManager.loadKDString("暂不支持加密算法：%s", "EncryptUtil_1", "isc-iscb-util"), algorithm));
	}
	private static String innerDigest(String sourceStr, MessageDigest md) {
		// A null sourceStr throws NullPointerException here.
		md.update(sourceStr.getBytes(D.UTF_8));
		// One zero byte is hashed after the UTF-8 bytes, so the result differs from a plain digest
		// of the same text.
		md.update((byte) 0x00);
		byte[] btDigest = md.digest();
		return new String(kd.isc.iscb.util.misc.Base64.encode(btDigest), D.UTF_8);
	}
	private static MessageDigest getMd5Instance() {
		try {
			return MessageDigest.getInstance(MD5);
		} catch (NoSuchAlgorithmException e) {
			throw CommonError.NO_SUCH_HASH_ALGO.create(e, MD5);
		}
	}
	private static MessageDigest getSha256Instance() {
		try {
			return MessageDigest.getInstance(SHA256);
		} catch (NoSuchAlgorithmException e) {
			throw CommonError.NO_SUCH_HASH_ALGO.create(e, SHA256);
		}
	}
}
