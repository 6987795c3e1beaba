/*
 * Converts between bytes and lower-case hex text, two digits per byte with the high half first;
 * DbUtil uses encode to read binary columns back as text.
 */
package kd.isc.iscb.util.dt.i;

import kd.bos.dataentity.resource.ResManager;

public final class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private Hex() {
	}

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String encode(byte[] bytes) {
		char[] s = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops the sign bits a negative byte carries: 0xAB is -85,
			// shifts to -6, and & 0xF leaves 0xA.
			s[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
			s[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(s);
	}

	/**
	 * Accepts either case. Text of odd length or with a non-hex character throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String s) {
		if (s.length() % 2 != 0) {
			throw invalid(s);
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int h = Character.digit(s.charAt(i * 2), 16);
			int l = Character.digit(s.charAt(i * 2 + 1), 16);
			// Character.digit gives -1 for a character that is not a hex digit.
			if (h < 0 || l < 0) {
				throw invalid(s);
			}
			bytes[i] = (byte) ((h << 4) | l);
		}
		return bytes;
	}

	private static IllegalArgumentException invalid(String s) {
		return new IllegalArgumentException(
				String.format(ResManager.loadKDString("十六进制文本（%s）无效。", "Hex_0", "isc-iscb-util"), s));
	}
}
