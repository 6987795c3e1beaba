package kd.isc.iscb.util.script.encoding;

public final class Hex {

	private Hex() {
	}

	/**
	 * True for a non-empty run of decimal digits that fits in an int, so Integer.valueOf accepts
	 * it. Null gives false.
	 */
	public static boolean isNumber(String s) {
		if (s == null || s.length() == 0 || s.length() > 10) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return Long.parseLong(s) <= Integer.MAX_VALUE;
	}
}
