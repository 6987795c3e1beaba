package kd.isc.iscb.util.script.encoding;

import kd.isc.iscb.util.dt.D;

public final class Hex {

	private Hex() {
	}

	/**
	 * True for a non-empty run of decimal digits that fits in an int, so Integer.valueOf accepts
	 * it. Null gives false.
	 */
	public static boolean isNumber(String s) {
		return s != null && s.length() > 0 && s.length() <= 10 && D.isLong(s)
				&& Long.parseLong(s) <= Integer.MAX_VALUE;
	}
}
