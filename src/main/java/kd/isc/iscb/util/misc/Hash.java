/*
 * Computes MD5, SHA-256 and Murmur hashes and returns them as hex strings, Base64, custom digit
 * strings or longs. The Object-varargs methods first join their arguments with toString, then hash
 * the UTF-8 bytes. All the Murmur methods use the same fixed seed.
 */
package kd.isc.iscb.util.misc;

import java.security.MessageDigest;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.i.Hex;

public class Hash {
	private static final String DEFAULT_HASH;
	static {
		StringBuilder s = new StringBuilder();
		s.append('M');
		s.append('D');
		s.append('5');
		DEFAULT_HASH = s.toString();
	}
	private Hash() {
	}

	public static String md5(String s) {
		try {
			MessageDigest md5 = MessageDigest.getInstance(DEFAULT_HASH);
			md5.update(s == null ? new byte[] {} :s.getBytes(D.UTF_8));
			return Hex.encode(md5.digest());
		} catch (Exception e) {
			throw D.e(e);
		}
	}
	public static byte[] md5(byte[] bytes) {
		try {
			MessageDigest md5 = MessageDigest.getInstance(DEFAULT_HASH);
			md5.update(bytes);
			return md5.digest();
		} catch (Exception e) {
			throw D.e(e);
		}
	}
	
	public static byte[] sha256(byte[] bytes) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(bytes);
			return sha.digest();
		} catch (Exception e) {
			throw D.e(e);
		}
	}	

	/**
	 * Keeps the low 16 bits and prints them as uppercase hex without leading zeros, so 0x12340ABC
	 * gives "ABC".
	 */
	public static String mur16(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746172);
		return Integer.toHexString(h & 0xFFFF).toUpperCase(); 
	}

	public static String mur2base64(Object... values) {
		String s = toString(values);
		long h = MurmurHash.hash(s.getBytes(D.UTF_8));
		// %016x zero-pads to 16 hex digits, so the hash always decodes to 8 bytes. Eleven Base64
		// characters carry 66 bits, which covers all 64.
		byte[] bytes = Hex.decode(String.format("%016x", h));
		return new String(Base64.encode(bytes), 0, 11);
	}
	
	public static String mur2digital32(Object... values) {
		String s = toString(values);
		long h = Math.abs(MurmurHash.hash(s.getBytes(D.UTF_8)));
		return longToDigital32(h);
	}

	/**
	 * Takes 13 groups of 5 bits, lowest first, and each group indexes the table; 65 bits cover the
	 * whole long. For example, 33 gives "BB" followed by 11 "A"s.
	 */
	public static String longToDigital32(long h) {
		final String digitals = "ABCDEFGHIJKLMN123456789OPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < 13; i ++ ) {
			int d = (int)h & 0x1F;
			sb.append(digitals.charAt(d));
			h >>= 5;
		}
		return sb.toString();
	}
	public static String mur24(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746172);
		return Integer.toHexString(h & 0xFFFFFF).toUpperCase(); 
	}	
	
	public static String mur32(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746172);
		return Integer.toHexString(h).toUpperCase(); 
	}
	
	public static long mur(Object... values) {
		String s = toString(values);
		byte[] bytes = s.getBytes(D.UTF_8);
		return MurmurHash.hash64A(bytes, 0x73746172);
	}

	public static long mur64(byte[] bytes) {
		return MurmurHash.hash64A(bytes, 0x73746172);
	}
	
	public static long md5i64(byte[] bytes) {
		byte[] hash = md5(bytes);
		// Uses digest bytes 4 to 11 as a big-endian long.
		return Math.abs(toLong(hash, 4, 12));
	}

	/**
	 * Reads bytes big-endian, so {0x01, 0x02} gives 258. With more than 8 bytes, the earliest ones
	 * are shifted out.
	 */
	public static long toLong(byte[] bytes, int start, int end) {
		long value = 0;
		for(int i = start; i < end; i ++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
	
	public static int mur32(byte[] bytes) {
		return MurmurHash.hash(bytes, 0x73746172);
	}	
	
	/**
	 * A single null argument gives "", but among several arguments a null is appended as "null".
	 * With several arguments each value ends in a newline, so ("a", null) gives "a\nnull\n".
	 */
	public static String toString(Object... values) {
		if(values.length == 0) {
			return "";
		} 
		if(values.length == 1) {
			Object v = values[0];
			return v == null ? "" : v.toString();
		}
		StringBuilder sb = new StringBuilder();
		for(Object v : values) {
			sb.append(v).append('\n');
		}
		return sb.toString();
	}	
}
