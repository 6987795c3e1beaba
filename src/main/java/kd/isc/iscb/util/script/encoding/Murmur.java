/*
 * Computes Murmur hashes through MurmurHash, always with the same seed. It covers raw byte arrays,
 * as a 64-bit value or 8 bytes, and values joined into one string and shown as short hex keys.
 */
package kd.isc.iscb.util.script.encoding;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.MurmurHash;

public class Murmur extends Hash {

	@Override
	public byte[] hash(byte[] message) {
		long h = calc(message);
		return toBytes(h);
	}

	/**
	 * Writes big-endian, with the most significant byte first. For example h = 0x0102030405060708
	 * gives bytes {1,2,3,4,5,6,7,8}.
	 */
	public byte[] toBytes(long h) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) (h & 0xff);
			h >>>= 8;
		}
		return bytes;
	}

	/**
	 * Keeps only the low 16 bits. toHexString drops leading zeros, so the result is 1 to 4 hex
	 * digits; a masked value of 0x00ab gives "ab".
	 */
	public static String calc16(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746972);
		return Integer.toHexString(h & 0xFFFF).toLowerCase();
	}

	public static String calc24(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746972);
		return Integer.toHexString(h & 0xFFFFFF).toLowerCase();
	}

	/**
	 * The full int is printed unsigned in hex, so a negative hash gives 8 digits, for example -1
	 * gives "ffffffff".
	 */
	public static String calc32(Object... values) {
		String s = toString(values);
		int h = MurmurHash.hash(s.getBytes(D.UTF_8), 0x73746972);
		return Integer.toHexString(h).toLowerCase();
	}

	public static long calc(byte[] bytes) {
		return MurmurHash.hash64A(bytes, 0x73746972);
	}

	/**
	 * A byte[] argument binds to this overload and not to calc32(Object...), so it returns the int
	 * and does not join text.
	 */
	public static int calc32(byte[] bytes) {
		return MurmurHash.hash(bytes, 0x73746972);
	}

	/**
	 * No values gives "" and a single null gives "". Two or more values each get a trailing '\n',
	 * and nulls among them print as "null". So ("a", null) becomes "a\nnull\n", while ("a") alone
	 * is just "a".
	 */
	private static String toString(Object... values) {
		if (values.length == 0)
			return "";
		if (values.length == 1) {
			Object v = values[0];
			return v == null ? "" : v.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (Object v : values)
			sb.append(v).append('\n');
		return sb.toString();
	}
}
